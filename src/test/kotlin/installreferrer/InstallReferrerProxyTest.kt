/*
 * Checks the install referrer proxy base by pairing a small subclass with an in-process Binder.
 * The subclass writes its argument after the token that obtainRequestParcel has written.
 * transactForReply sends the parcel and returns the reply at the result, or rethrows an exception
 * the service wrote. After each call the request parcel is recycled, which shows because
 * Parcel.obtain hands that same instance back.
 */
package installreferrer

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallReferrerProxyTest {
    /** Written as a caller writes one: arguments after the token, then the reply's result. */
    class ReferrerProxy(binder: IBinder) : InstallReferrerProxy(binder) {
        /**
         * Kept so the test can check that the parcel went back to the pool after the call.
         */
        lateinit var request: Parcel

        fun getReferrer(packageName: String): String? {
            request = obtainRequestParcel()
            request.writeString(packageName)
            return transactForReply(request).readString()
        }
    }

    @Test
    fun sendsRequestAndReadsReplyOrRethrows() {
        val seen = mutableListOf<Any?>()
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // enforceInterface throws unless the request starts with this descriptor, which
                // proves obtainRequestParcel wrote the token.
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                val packageName = data.readString()
                seen.addAll(listOf(code, flags, packageName))
                // writeException makes the caller's side throw the same exception type with the
                // same message.
                if (packageName == "bad") reply!!.writeException(IllegalStateException("no referrer"))
                else reply!!.apply { writeNoException(); writeString("utm_source=test") }
                return true
            }
        }
        val proxy = ReferrerProxy(service)
        assertEquals("utm_source=test", proxy.getReferrer("app"))
        // Parcel.obtain returns the most recently recycled parcel, so getting the request back
        // means transactForReply recycled it.
        assertSame(proxy.request, Parcel.obtain())
        assertEquals("no referrer", assertThrows(IllegalStateException::class.java) { proxy.getReferrer("bad") }.message)
        // The request is recycled even when the reply carried an exception.
        assertSame(proxy.request, Parcel.obtain())
        // Both calls used code 1, which is FIRST_CALL_TRANSACTION, and flags 0, meaning a call
        // that waits for a reply.
        assertEquals(listOf(1, 0, "app", 1, 0, "bad"), seen)
    }
}

/*
 * Checks that a ResultReceiver written to a parcel and read back exposes a binder. When that
 * binder receives a transaction in the IResultReceiver layout, it calls onReceiveResult with the
 * code and the optional Bundle. The receiver is built from a parcel whose binder is null.
 */
package resultreceiver

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultReceiverTest {
    @Test
    fun deliversResultsSentThroughParcelledBinder() {
        val results = mutableListOf<Pair<Int, String?>>()
        // Rewinding lets the constructor read the null binder that was just written.
        val empty = Parcel.obtain().apply { writeStrongBinder(null); setDataPosition(0) }
        val receiver = object : ResultReceiver(empty) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                results += resultCode to resultData?.getString("k")
            }
        }
        val parcel = Parcel.obtain()
        receiver.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val binder = ResultReceiver.CREATOR.createFromParcel(parcel).receiver.asBinder()
        // asInterface returns the binder itself, so the stub is local and transactions reach it
        // directly.
        assertSame(binder, IResultReceiver.Stub.asInterface(binder))

        for (bundle in listOf(Bundle().apply { putString("k", "v") }, null)) {
            val data = Parcel.obtain()
            data.writeInterfaceToken(IResultReceiver.DESCRIPTOR)
            // The layout is the token, the result code, then 1 and the Bundle, or 0 for none. The
            // codes come out as 7 and then 8 because results.size grows by one each round.
            data.writeInt(results.size + 7)
            data.writeInt(if (bundle == null) 0 else 1)
            bundle?.writeToParcel(data, 0)
            // No reply parcel is passed, because delivery returns nothing.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0)
        }
        assertEquals(listOf(7 to "v", 8 to null), results)

        val reply = Parcel.obtain()
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0)
        // INTERFACE_TRANSACTION replies with the descriptor string.
        assertEquals(IResultReceiver.DESCRIPTOR, reply.readString())
    }
}

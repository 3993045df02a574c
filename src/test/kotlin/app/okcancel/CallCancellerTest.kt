/*
 * Checks that CallCanceller.cancelByTag cancels only calls with the given tag, reaching the queued
 * call before running ones. A local socket that never answers keeps the calls in flight, and
 * maxRequests of 2 puts two calls in running and the third in queued.
 */
package app.okcancel

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Test

class CallCancellerTest {
    @Test
    fun cancelsFirstCallWithTagQueuedBeforeRunning() {
        // The server never answers, so calls stay in the dispatcher's lists.
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
            val client = OkHttpClient.Builder().dispatcher(Dispatcher().apply { maxRequests = 2 }).build()
            val callback = object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) {}
            }
            // The tags are "a", "b", "b", so the queued third call shares its tag with the running
            // second one.
            val calls = listOf("a", "b", "b").map {
                val request = Request.Builder().url("http://127.0.0.1:${server.localPort}/").tag(it).build()
                client.newCall(request).apply { enqueue(callback) }
            }
            assertEquals(calls.take(2), client.dispatcher.runningCalls())
            assertEquals(calls.drop(2), client.dispatcher.queuedCalls())

            // After each cancel, this records the canceled flag of all three calls. "none" matches
            // nothing. "b" cancels only the queued third call, leaving the running second call
            // with the same tag alone. "a" then cancels the first call.
            val cancelled = listOf("none", "b", "a").map { tag ->
                CallCanceller.cancelByTag(client, tag)
                calls.map { it.isCanceled() }
            }
            assertEquals(
                listOf(listOf(false, false, false), listOf(false, false, true), listOf(true, false, true)),
                cancelled)
            // The remaining calls are cancelled so none stays waiting on the silent server when
            // the socket closes.
            client.dispatcher.cancelAll()
        }
    }
}

package app.okcancel

import okhttp3.Dispatcher
import okhttp3.OkHttpClient

object CallCanceller {
	/**
	 * Searches the client's dispatcher call lists for the first call whose request tag
	 * equals the supplied [tag] and cancels it.
	 */
	@JvmStatic
	fun cancelByTag(client: OkHttpClient, tag: Any) {
		val dispatcherMethod = OkHttpClient::class.java.getMethod("dispatcher")
		dispatcherMethod.isAccessible = true
		val dispatcher = dispatcherMethod.invoke(client) as Dispatcher

		// Only the first matching call is cancelled; the second list is searched only when the
		// first has no match.
		for (call in dispatcher.queuedCalls()) {
			if (tag != call.request().tag()) continue
			call.cancel()
			return
		}

		for (call in dispatcher.runningCalls()) {
			if (tag != call.request().tag()) continue
			call.cancel()
			return
		}
	}
}

/*
 * Declares retry bookkeeping: a retry permission, an Int delay, an updated state and a copy.
 */
package retry

interface RetryState {
    val canRetry: Boolean
    val retryDelay: Int
    val update: RetryState

    fun copy(): RetryState
}

/*
 * A shared retry state that never allows a retry. Reading its delay or update throws, so callers
 * must check canRetry first.
 */
package retry

class NeverRetry private constructor() : RetryState {
    override val canRetry = false

    override val retryDelay: Int get() = throw IllegalStateException("Should not retrieve delay as canRetry is: $canRetry")
    override val update: RetryState get() = throw IllegalStateException("Should not update as canRetry is: $canRetry")
    /**
     * Has no state, so the copy is the same instance.
     */
    override fun copy(): RetryState = this

    companion object {
        @JvmField
        val NEVER_RETRY = NeverRetry()
    }
}

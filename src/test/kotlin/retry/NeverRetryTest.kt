/*
 * Checks that the NEVER_RETRY state reports that it cannot retry, throws IllegalStateException
 * when asked for a delay or an update, and copies to the same instance.
 */
package retry

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class NeverRetryTest {
    @Test
    fun neverRetryCannotRetryAndCopiesToItself() {
        val state: RetryState = NeverRetry.NEVER_RETRY
        assertFalse(state.canRetry)
        assertThrows(IllegalStateException::class.java) { state.retryDelay }
        assertThrows(IllegalStateException::class.java) { state.update }
        assertSame(state, state.copy())
    }
}

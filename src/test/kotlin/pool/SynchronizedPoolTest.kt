/*
 * Checks that SynchronizedPool keeps its bounds and order, and stays consistent under contention.
 * release refuses items past capacity. acquire returns the item released last, or null when the
 * pool is empty. Eight threads cycling acquire and release never hold the same instance at once.
 */
package pool

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SynchronizedPoolTest {
    @Test
    fun releasesUpToSizeAndAcquiresFromSeveralThreads() {
        val pool = SynchronizedPool(2)
        val a = Any()
        val b = Any()
        assertNull(pool.acquire())
        assertTrue(pool.release(a))
        assertTrue(pool.release(b))
        // Both slots are taken, so this release returns false and the item is not kept.
        assertFalse(pool.release(Any()))
        // The item released last comes out first.
        assertSame(b, pool.acquire())
        assertSame(a, pool.acquire())
        assertNull(pool.acquire())
        pool.release(a)
        pool.release(b)

        // Each instance is held by one thread at a time; the pool ends full of distinct instances.
        val held = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        val executor = Executors.newFixedThreadPool(8)
        (1..8).map {
            executor.submit {
                repeat(20_000) {
                    // When the pool is empty, the thread makes its own object, which the pool
                    // keeps only if a slot is free when it is released.
                    val item = pool.acquire() ?: Any()
                    assertTrue(synchronized(held) { held.add(item) })
                    synchronized(held) { held.remove(item) }
                    pool.release(item)
                }
            }
        }.forEach { it.get() }
        executor.shutdown()
        val left = generateSequence { pool.acquire() }.toList()
        // Draining afterwards must find exactly two distinct instances: the pool refilled to
        // capacity and never stored one object twice.
        assertEquals(2, Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()).apply { addAll(left) }.size)
    }
}

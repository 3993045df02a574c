package pool

import androidx.core.util.Pools.SimplePool

open class SynchronizedPool(maxPoolSize: Int) : SimplePool<Any>(maxPoolSize) {

    /** used to guard all operations on the pool */
    private val lock = Any()

    /**
     * Acquire and release share one lock, so pool updates never interleave across threads.
     */
    override fun acquire(): Any? = synchronized(lock) {
        super.acquire()
    }


    override fun release(instance: Any): Boolean = synchronized(lock) {
        super.release(instance)
    }
}

package storage

class StorageManager(private val debugName: String) {
    /** Calls [compute] once per argument and remembers its result, null included. */
    fun <K, V> createMemoizedFunctionWithNullableValues(compute: (K) -> V?): (K) -> V? {
        val cache = HashMap<K, V?>()
        return { key -> synchronized(cache) { if (key in cache) cache[key] else compute(key).also { cache[key] = it } } }
    }

    override fun toString() = debugName
}

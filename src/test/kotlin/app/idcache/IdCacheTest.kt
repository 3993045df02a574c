/*
 * Checks IdCache through a subclass whose getOrCreate is a plain getOrPut. Ids count up from 0 in
 * order of first use, a repeated name keeps its id, and classes with no qualified name throw.
 */
package app.idcache

import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class IdCacheTest {
    /**
     * The test supplies the map extension itself, so it exercises only the id numbering and not
     * any concurrency.
     */
    private val cache = object : IdCache() {
        override fun ConcurrentHashMap<String, Int>.getOrCreate(key: String, create: (String) -> Int) =
            getOrPut(key) { create(key) }
    }

    @Test
    fun namesGetIdsInFirstUseOrderAndLocalClassesThrow() {
        assertEquals(0, cache.idForName("a"))
        assertEquals(1, cache.idForName("b"))
        assertEquals(0, cache.idForName("a"))
        // String::class is keyed by its qualified name, kotlin.String, which takes the next id, 2.
        // The lookup by that name on the next line therefore returns the same id.
        assertEquals(IdKey(2), cache.keyed(String::class))
        assertEquals(2, cache.idForName("kotlin.String"))
        class Local
        // Local and anonymous classes have no qualified name and throw NullPointerException. Since
        // "c" then gets 3, the failed lookups use up no id.
        assertThrows(NullPointerException::class.java) { cache.keyed(Local::class) }
        assertThrows(NullPointerException::class.java) { cache.idForClass(object {}::class) }
        assertEquals(3, cache.idForName("c"))
    }
}

/*
 * Covers two helpers. accessorNamesOf maps a method name to the property names it could be an
 * accessor for. NullabilityAnnotationStates resolves a class name to the report level of the most
 * specific listed package, checking the name itself first and caching each result, nulls included.
 */
package nullability

import names.FqName
import names.Name
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NullabilityTest {
    /**
     * Turns each resulting Name into text, keeping the nulls that mark a prefix with no valid
     * property after it.
     */
    private fun names(text: String) = AccessorNames.accessorNamesOf(Name.identifier(text)).map { it?.asString() }

    @Test
    fun accessorNamesOfGettersSettersAndOtherNames() {
        assertEquals(listOf("name"), names("getName"))
        assertEquals(listOf("_x"), names("get_x"))
        assertEquals(listOf("isEmpty"), names("isEmpty"))
        // A setter may belong to either a plain property or an is-prefixed one, so two candidates
        // come back.
        assertEquals(listOf("empty", "isEmpty"), names("setEmpty"))
        assertEquals(listOf("run"), names("run"))
        // The rest starts lower case, is empty, or is no valid identifier.
        assertEquals(listOf(null), names("getter"))
        assertEquals(listOf(null), names("island"))
        assertEquals(listOf(null), names("get"))
        // "set" gives two nulls, one for each candidate a setter would produce.
        assertEquals(listOf(null, null), names("set"))
        assertEquals(listOf(null), names("get1"))
        // A special name has no identifier, so it has no accessor names.
        val special = Name.identifier("<get>")
        assertNull(AccessorNames.getterName(special))
        assertNull(AccessorNames.setterName(special, true))
        // With no accessor names, accessorNamesOf falls back to the name itself.
        assertEquals(listOf(special), AccessorNames.accessorNamesOf(special))
    }

    @Test
    fun resolveTakesTheMostSpecificListedPackageAndLooksUpEachNameOnce() {
        val map = mapOf(FqName("a") to ReportLevel.WARN, FqName("a.b") to ReportLevel.STRICT)
        var lookups = 0
        val states = object : Map<FqName, ReportLevel?> by map {
            override fun containsKey(key: FqName) = map.containsKey(key).also { lookups++ }
            override fun get(key: FqName) = map[key].also { lookups++ }
        }
        val resolver = NullabilityAnnotationStates(states)
        // a.b.c.D is not listed, so the lookup walks up to a.b, which is.
        assertEquals(ReportLevel.STRICT, resolver.resolve(FqName("a.b.c.D")))
        // a.b is listed itself, so it gets STRICT rather than the WARN of its parent a.
        assertEquals(ReportLevel.STRICT, resolver.resolve(FqName("a.b")))
        // a.C falls back to a, and x.Y matches nothing, which gives null.
        assertEquals(ReportLevel.WARN, resolver.resolve(FqName("a.C")))
        assertNull(resolver.resolve(FqName("x.Y")))
        val seen = lookups
        assertEquals(ReportLevel.STRICT, resolver.resolve(FqName("a.b.c.D")))
        assertNull(resolver.resolve(FqName("x.Y")))
        // The repeated calls cause no map lookups, so each name was looked up once and its result
        // cached, including a null one.
        assertEquals(seen, lookups)
    }
}

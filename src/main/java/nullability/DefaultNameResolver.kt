/*
 * Resolves a name to a one-element list holding just that name.
 */
package nullability

import names.Name

object DefaultNameResolver {
    fun namesFor(name: Name): List<Name?> = listOf(name)
}

/*
 * Looks up a value for a fully qualified name, with null meaning none.
 */
package nullability

import names.FqName

interface NullabilityResolver<T> {
    fun resolve(fqName: FqName): T?
}

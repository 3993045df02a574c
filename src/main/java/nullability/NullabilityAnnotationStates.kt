/*
 * Looks up a state for a fully qualified name in a fixed map. Answers go through a memoized
 * function that allows null results, so each name is searched for only once.
 */
package nullability

import names.FqName
import names.FqNameUtils
import storage.StorageManager

class NullabilityAnnotationStates<T : Any>(val states: Map<FqName, T?>) : NullabilityResolver<T> {
    private val storageManager = StorageManager("Java nullability annotation states")
    private val memoizedLookup = storageManager.createMemoizedFunctionWithNullableValues(StatesLookup())

    override fun resolve(fqName: FqName): T? = memoizedLookup.invoke(fqName)

    /**
     * Inner class, so the lookup can read the enclosing states map.
     */
    private inner class StatesLookup : (FqName) -> T? {
        override operator fun invoke(fqName: FqName): T? = FqNameUtils.findValueForFqName(fqName, states)
    }
}

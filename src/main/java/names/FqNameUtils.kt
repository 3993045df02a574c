package names

object FqNameUtils {
    /** The value stored for the most specific of [fqName] and its parents found in [values], or null. */
    fun <T> findValueForFqName(fqName: FqName, values: Map<FqName, T>): T? {
        var name = fqName
        while (name !in values) {
            if (name.isRoot) return null
            name = name.parent()
        }
        return values[name]
    }
}

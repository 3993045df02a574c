/*
 * Classifies a method name as getter or setter by its prefix alone, so "issue" counts as a getter.
 */
package nullability

object AccessorPrefixes {
    fun isGetter(name: String) = name.startsWith("get") || name.startsWith("is")

    fun isSetter(name: String) = name.startsWith("set")
}

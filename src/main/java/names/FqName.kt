package names

/** A dot-separated name such as "a.b.C"; the empty name is the root. */
data class FqName(val asString: String) {
    val isRoot: Boolean get() = asString.isEmpty()

    fun parent() = FqName(asString.substringBeforeLast('.', ""))
}

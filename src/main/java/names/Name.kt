package names

/** A simple name; a special name is written in angle brackets, e.g. "<init>", and has no identifier. */
class Name private constructor(private val name: String) {
    val isSpecial: Boolean get() = name.startsWith("<") && name.endsWith(">")

    val identifier: String
        get() {
            check(!isSpecial) { "Special name has no identifier: $name" }
            return name
        }

    fun asString() = name

    override fun equals(other: Any?) = other is Name && other.name == name

    override fun hashCode() = name.hashCode()

    override fun toString() = name

    companion object {
        fun identifier(text: String) = Name(text)

        fun isValidIdentifier(text: String) =
            text.isNotEmpty() && Character.isJavaIdentifierStart(text[0]) && text.all(Character::isJavaIdentifierPart)
    }
}

package casing

object CaseUtils {
    /** The first letter in lower case; with [asciiOnly] only 'A' to 'Z' are changed. */
    fun decapitalize(text: String, asciiOnly: Boolean) =
        text.replaceFirstChar { if (asciiOnly && it !in 'A'..'Z') it else it.lowercaseChar() }
}

/*
 * Forwards to Kotlin's case-sensitive startsWith and removePrefix. removePrefix returns the text
 * unchanged when it lacks the prefix.
 */
package strings

object StringUtils {
    fun startsWith(text: String, prefix: String) = text.startsWith(prefix)

    fun removePrefix(text: String, prefix: String) = text.removePrefix(prefix)
}

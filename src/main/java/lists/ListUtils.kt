/*
 * Wraps Kotlin's listOf for one or two elements, returning read-only lists.
 */
package lists

object ListUtils {
    fun <T> listOfElement(element: T) = listOf(element)

    fun <T> listOfElements(first: T, second: T) = listOf(first, second)
}

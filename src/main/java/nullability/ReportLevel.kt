/*
 * Three report levels, each carrying a text label, with checks for IGNORE and WARN.
 */
package nullability

enum class ReportLevel(val label: String) {
    IGNORE("ignore"),
    WARN("warn"),
    STRICT("strict");

    val isIgnore: Boolean
        get() = this == IGNORE

    val isWarn: Boolean
        get() = this == WARN

    companion object
}

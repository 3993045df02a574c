package bitstream

object BitChecks {
    /** Throws IllegalStateException when [condition] is false. */
    @JvmStatic
    fun check(condition: Boolean) = kotlin.check(condition)
}

package bitstream

object BitUtils {
    @JvmField
    val EMPTY = ByteArray(0)

    /** The int read as unsigned. */
    @JvmStatic
    fun intToLong(value: Int) = value.toLong() and 0xFFFFFFFFL

    /** [first] in the upper 32 bits, [second] in the lower. */
    @JvmStatic
    fun combineInts(first: Int, second: Int) = (first.toLong() shl 32) or intToLong(second)
}

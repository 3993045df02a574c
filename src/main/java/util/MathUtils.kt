package util

import kotlin.math.floor

object MathUtils {
    /**
     * Rounds half up: 7.5 gives 8, -7.5 gives -7.
     */
    fun roundToInt(value: Float): Int = floor(value.toDouble() + 0.5).toInt()
}

/*
 * Holds a rotation in degrees, a rectangle and a sample size together.
 */
package image.geometry

import android.graphics.RectF

class RectInfo(
    val rotationDegrees: Int,
    val rectangle: RectF,
    val sampleSize: Int,
)

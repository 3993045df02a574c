package image.decoding

import android.graphics.Bitmap

/**
 * Decodes an encoded image (PNG, JPEG...) into a Bitmap.
 */
interface Decoder {
    /**
     * The decoded bitmap. Bytes BitmapFactory cannot decode give null, or, when decoding into a
     * pooled bitmap, an IllegalArgumentException.
     */
    fun decode(encoded: ByteArray): Bitmap?
}

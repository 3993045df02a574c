package image.decoding

import C.e_2
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import c4.i_2
import java.nio.ByteBuffer

/**
 * Decodes with BitmapFactory, using a temporary buffer from decodeBuffers and, when bitmap
 * recycling is on, decoding into a bitmap taken from bitmapPool.
 */
abstract class PlatformDecoder(
    private val bitmapPool: i_2,
    private val decodeBuffers: e_2<ByteBuffer>,
    private val platformDecoderOptions: PlatformDecoderOptions,
) : Decoder {

    /** Bytes of a bitmap of this size decoded with these options. */
    abstract fun getBitmapSize(width: Int, height: Int, options: BitmapFactory.Options): Int

    override fun decode(encoded: ByteArray): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
        options.inJustDecodeBounds = false
        val reused = if (platformDecoderOptions.bitmapRecyclingEnabled) {
            bitmapPool.get(getBitmapSize(options.outWidth, options.outHeight, options))
        } else null
        options.inBitmap = reused
        options.inMutable = reused != null
        // A fresh buffer when the pool is empty; either way it goes back to the pool after.
        val buffer = decodeBuffers.acquire() ?: ByteBuffer.allocate(Z2.b_2.c())
        options.inTempStorage = buffer.array()
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
            return bitmap
        } finally {
            decodeBuffers.release(buffer)
            // A pooled bitmap the decode did not use goes back to the pool.
            if (reused != null && bitmap !== reused) bitmapPool.release(reused)
        }
    }
}

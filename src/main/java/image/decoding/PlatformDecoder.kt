package image.decoding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.util.Pools
import com.facebook.common.memory.DecodeBufferHelper
import com.facebook.imagepipeline.memory.BitmapPool
import java.nio.ByteBuffer

/**
 * Decodes with BitmapFactory, using a temporary buffer from decodeBuffers and, when bitmap
 * recycling is on, decoding into a bitmap taken from bitmapPool.
 */
abstract class PlatformDecoder(
    private val bitmapPool: BitmapPool,
    private val decodeBuffers: Pools.Pool<ByteBuffer>,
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
        val buffer = decodeBuffers.acquire() ?: ByteBuffer.allocate(DecodeBufferHelper.getRecommendedDecodeBufferSize())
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

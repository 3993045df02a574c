/*
 * Decodes images through PlatformDecoder, changing only how a bitmap's byte size is computed from
 * its width, height and decode config.
 */
package image.decoding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.util.Pools
import com.facebook.imagepipeline.memory.BitmapPool
import com.facebook.imageutils.BitmapUtil
import java.nio.ByteBuffer

class BitmapPlatformDecoder(
    bitmapPool: BitmapPool,
    decodeBuffers: Pools.Pool<ByteBuffer>,
    private val platformDecoderOptions: PlatformDecoderOptions,
) :
    PlatformDecoder(
        bitmapPool, decodeBuffers, platformDecoderOptions) {

    override fun getBitmapSize(width: Int, height: Int, options: BitmapFactory.Options): Int {
        // With no outConfig, ARGB_8888's 4 bytes per pixel apply, so 100×50 gives 20000 bytes.
        val outConfig = options.outConfig ?: Bitmap.Config.ARGB_8888
        return BitmapUtil.getSizeInByteForBitmap(width, height, outConfig)
    }
}

package image.decoding

import C.e_2
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import c4.i_2
import java.nio.ByteBuffer

class BitmapPlatformDecoder(
    bitmapPool: i_2,
    decodeBuffers: e_2<ByteBuffer>,
    private val platformDecoderOptions: PlatformDecoderOptions,
) :
    PlatformDecoder(
        bitmapPool, decodeBuffers, platformDecoderOptions) {

    override fun getBitmapSize(width: Int, height: Int, options: BitmapFactory.Options): Int {
        // If outConfig is unset, the size is computed as if the bitmap were ARGB_8888.
        val outConfig = options.outConfig ?: Bitmap.Config.ARGB_8888
        return j4.a_2.f(width, height, outConfig)
    }
}

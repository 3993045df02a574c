/*
 * Checks how DecoderFactory builds a bitmap decoder from a Fresco PoolFactory. Shared decode
 * buffers come from the process-wide DecodeBufferHelper; otherwise the factory builds its own
 * pool, with one buffer per flex byte array pool thread. With recycling enabled, the decoder
 * reuses bitmaps from the bitmap pool. BitmapPlatformDecoder borrows a buffer for each decode and
 * gives it back, allocating one when the pool is empty.
 */
package image.decoding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.util.Pools
import com.facebook.common.memory.DecodeBufferHelper
import com.facebook.imagepipeline.memory.PoolFactory
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DecoderFactoryTest {
    /**
     * Encodes a blank ARGB bitmap of the given size, so each decode has a known width and height
     * to match.
     */
    private fun encode(format: Bitmap.CompressFormat, width: Int, height: Int) = ByteArrayOutputStream()
        .also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        .toByteArray()

    @Test
    fun decodesPngAndJpegWithSharedOrOwnBuffers() {
        val factory = PoolFactory()
        for (shared in listOf(true, false)) {
            val decoder = DecoderFactory.create(factory, false, shared, PlatformDecoderOptions())
            val png = decoder.decode(encode(Bitmap.CompressFormat.PNG, 3, 5))!!
            val jpeg = decoder.decode(encode(Bitmap.CompressFormat.JPEG, 8, 4))!!
            assertEquals(listOf(3, 5, 8, 4), listOf(png.width, png.height, jpeg.width, jpeg.height))
        }
        assertSame(DecodeBufferHelper.INSTANCE, DecoderFactory.createDecodeBuffers(factory, true))
        val own = DecoderFactory.createDecodeBuffers(factory, false)
        // acquire returns null once the pool is empty, so this drains it. The check expects one
        // buffer per flex pool thread, each of the recommended size.
        val buffers = generateSequence { own.acquire() }.toList()
        val bufferSize = DecodeBufferHelper.getRecommendedDecodeBufferSize()
        assertEquals(List(factory.flexByteArrayPoolMaxNumThreads) { bufferSize }, buffers.map { it.capacity() })

        // An empty pool gets a fresh buffer, given back after the decode.
        val empty = Pools.SynchronizedPool<ByteBuffer>(1)
        BitmapPlatformDecoder(factory.bitmapPool, empty, PlatformDecoderOptions())
            .decode(encode(Bitmap.CompressFormat.PNG, 2, 2))
        // The pool was empty before the decode, so the buffer found here is the one the decode
        // allocated and then released.
        assertEquals(bufferSize, empty.acquire()!!.capacity())
    }

    @Test
    fun recyclingDecodesIntoPooledBitmap() {
        val factory = PoolFactory()
        val pooled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // A 10 by 10 ARGB bitmap is 400 bytes, which is room for the 60 bytes a 3 by 5 image
        // needs, so the decode can reuse it.
        factory.bitmapPool.release(pooled)
        val decoder = DecoderFactory.create(
            factory, true, false, PlatformDecoderOptions(bitmapRecyclingEnabled = true))
        val bitmap = decoder.decode(encode(Bitmap.CompressFormat.PNG, 3, 5))!!
        // It is the same object, reconfigured to 3 by 5.
        assertSame(pooled, bitmap)
        assertEquals(listOf(3, 5), listOf(bitmap.width, bitmap.height))
        // A bitmap the decode could not use goes back to the pool.
        val spare = factory.bitmapPool.get(400)
        factory.bitmapPool.release(spare)
        assertThrows(IllegalArgumentException::class.java) { decoder.decode(byteArrayOf(1, 2, 3)) }
        assertSame(spare, factory.bitmapPool.get(400))

        val noConfig = BitmapFactory.Options()
        // A default Options gives 4 bytes per pixel, so 3 × 5 × 4 = 60.
        assertEquals(3 * 5 * 4, (decoder as BitmapPlatformDecoder).getBitmapSize(3, 5, noConfig))
    }
}

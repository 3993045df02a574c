package image.decoding

import C.f_2
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import c4.F_2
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
    private fun encode(format: Bitmap.CompressFormat, width: Int, height: Int) = ByteArrayOutputStream()
        .also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        .toByteArray()

    @Test
    fun decodesPngAndJpegWithSharedOrOwnBuffers() {
        val factory = F_2()
        for (shared in listOf(true, false)) {
            val decoder = DecoderFactory.create(factory, false, shared, PlatformDecoderOptions())
            val png = decoder.decode(encode(Bitmap.CompressFormat.PNG, 3, 5))!!
            val jpeg = decoder.decode(encode(Bitmap.CompressFormat.JPEG, 8, 4))!!
            assertEquals(listOf(3, 5, 8, 4), listOf(png.width, png.height, jpeg.width, jpeg.height))
        }
        assertSame(Z2.b_2.a, DecoderFactory.createDecodeBuffers(factory, true))
        val own = DecoderFactory.createDecodeBuffers(factory, false)
        val buffers = generateSequence { own.acquire() }.toList()
        assertEquals(List(factory.d()) { Z2.b_2.c() }, buffers.map { it.capacity() })

        // An empty pool gets a fresh buffer, given back after the decode.
        val empty = f_2<ByteBuffer>(1)
        BitmapPlatformDecoder(factory.b(), empty, PlatformDecoderOptions())
            .decode(encode(Bitmap.CompressFormat.PNG, 2, 2))
        assertEquals(Z2.b_2.c(), empty.acquire()!!.capacity())
    }

    @Test
    fun recyclingDecodesIntoPooledBitmap() {
        val factory = F_2()
        val pooled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        factory.b().release(pooled)
        val decoder = DecoderFactory.create(
            factory, true, false, PlatformDecoderOptions(bitmapRecyclingEnabled = true))
        val bitmap = decoder.decode(encode(Bitmap.CompressFormat.PNG, 3, 5))!!
        assertSame(pooled, bitmap)
        assertEquals(listOf(3, 5), listOf(bitmap.width, bitmap.height))
        // A bitmap the decode could not use goes back to the pool.
        val spare = factory.b().get(400)
        factory.b().release(spare)
        assertThrows(IllegalArgumentException::class.java) { decoder.decode(byteArrayOf(1, 2, 3)) }
        assertSame(spare, factory.b().get(400))

        val noConfig = BitmapFactory.Options()
        assertEquals(3 * 5 * 4, (decoder as BitmapPlatformDecoder).getBitmapSize(3, 5, noConfig))
    }
}

package image.decoding

import C.e_2
import C.f_2
import c4.F_2
import java.nio.ByteBuffer

/**
 * Creation methods for platform decoders.
 */
object DecoderFactory {
  @JvmStatic
  fun create(
      poolFactory: F_2,
      bitmapRecyclingEnabled: Boolean,
      decodeBuffersEnabled: Boolean,
      platformDecoderOptions: PlatformDecoderOptions
  ): Decoder {
    val bitmapPool = poolFactory.b()
    val decodeBuffers = createDecodeBuffers(poolFactory, decodeBuffersEnabled)
    return BitmapPlatformDecoder(
        bitmapPool,
        decodeBuffers,
        platformDecoderOptions)
  }

  @JvmStatic
  fun createDecodeBuffers(poolFactory: F_2, sharedBuffers: Boolean): e_2<ByteBuffer> {
    // Shared mode returns the single Z2.b_2.a instance, so no new buffers are allocated here.
    if (sharedBuffers) {
      return Z2.b_2.a
    }
    val numDecodeBuffers = poolFactory.d()
    val decodeBuffers: e_2<ByteBuffer> = f_2(numDecodeBuffers)
    // Allocates all poolFactory.d() buffers at once and hands each to the pool; a count of zero
    // leaves it empty.
    for (i in 0 until numDecodeBuffers) {
      decodeBuffers.release(ByteBuffer.allocate(Z2.b_2.c()))
    }
    return decodeBuffers
  }
}

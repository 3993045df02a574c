package image.decoding

import androidx.core.util.Pools
import com.facebook.common.memory.DecodeBufferHelper
import com.facebook.imagepipeline.memory.PoolFactory
import java.nio.ByteBuffer

/**
 * Creation methods for platform decoders.
 */
object DecoderFactory {
  @JvmStatic
  fun create(
      poolFactory: PoolFactory,
      bitmapRecyclingEnabled: Boolean,
      decodeBuffersEnabled: Boolean,
      platformDecoderOptions: PlatformDecoderOptions
  ): Decoder {
    val bitmapPool = poolFactory.bitmapPool
    val decodeBuffers = createDecodeBuffers(poolFactory, decodeBuffersEnabled)
    return BitmapPlatformDecoder(
        bitmapPool,
        decodeBuffers,
        platformDecoderOptions)
  }

  @JvmStatic
  fun createDecodeBuffers(poolFactory: PoolFactory, sharedBuffers: Boolean): Pools.Pool<ByteBuffer> {
    // Shared mode returns the single DecodeBufferHelper.INSTANCE, so no new buffers are allocated
    // here.
    if (sharedBuffers) {
      return DecodeBufferHelper.INSTANCE
    }
    val numDecodeBuffers = poolFactory.flexByteArrayPoolMaxNumThreads
    val decodeBuffers: Pools.Pool<ByteBuffer> = Pools.SynchronizedPool(numDecodeBuffers)
    // Allocates all poolFactory.flexByteArrayPoolMaxNumThreads buffers at once and hands each to
    // the pool; a count of zero leaves it empty.
    for (i in 0 until numDecodeBuffers) {
      decodeBuffers.release(ByteBuffer.allocate(DecodeBufferHelper.getRecommendedDecodeBufferSize()))
    }
    return decodeBuffers
  }
}

// Stand-in for the image pipeline's decode-buffer holder (served only as an AAR): INSTANCE is the
// one shared pool of decode buffers, getRecommendedDecodeBufferSize() the size of a decode buffer.
package com.facebook.common.memory;

import androidx.core.util.Pools;

import java.nio.ByteBuffer;

public class DecodeBufferHelper extends Pools.SynchronizedPool<ByteBuffer> {
    public static final DecodeBufferHelper INSTANCE = new DecodeBufferHelper();

    public DecodeBufferHelper() {
        super(Runtime.getRuntime().availableProcessors());
    }

    /** BitmapFactory suggests about 16 KB of temporary storage. */
    public static int getRecommendedDecodeBufferSize() {
        return 16 * 1024;
    }
}

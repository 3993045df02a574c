// Stand-in for the image pipeline's pool factory (served only as an AAR): its bitmap pool, and
// the number of decode buffers (one per processor).
package com.facebook.imagepipeline.memory;

public class PoolFactory {
    private final BitmapPool bitmapPool = new BitmapPool();

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public int getFlexByteArrayPoolMaxNumThreads() {
        return Runtime.getRuntime().availableProcessors();
    }
}

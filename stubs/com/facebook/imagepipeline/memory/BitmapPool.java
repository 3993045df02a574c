// Stand-in for the image pipeline's bitmap pool (served only as an AAR): keeps released bitmaps
// and hands out one large enough, or a new one.
package com.facebook.imagepipeline.memory;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
    private final List<Bitmap> free = new ArrayList<>();

    /** A mutable bitmap of at least size bytes. */
    public synchronized Bitmap get(int size) {
        for (Bitmap bitmap : free) {
            if (bitmap.getAllocationByteCount() >= size) {
                free.remove(bitmap);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(1, (size + 3) / 4, Bitmap.Config.ARGB_8888);
    }

    public synchronized void release(Bitmap bitmap) {
        free.add(bitmap);
    }
}

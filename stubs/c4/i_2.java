// Stand-in for the image pipeline's bitmap pool, named i_2 in the app's build: keeps released
// bitmaps and hands out one large enough, or a new one.
package c4;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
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

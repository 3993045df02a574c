// Stand-in for the image pipeline's decode-buffer holder, named b_2 in the app's build: a is the
// one shared pool of decode buffers, c() the size of a decode buffer.
package Z2;

import C.e_2;
import C.f_2;

import java.nio.ByteBuffer;

public final class b_2 {
    public static final e_2<ByteBuffer> a = new f_2<>(Runtime.getRuntime().availableProcessors());

    /** BitmapFactory suggests about 16 KB of temporary storage. */
    public static int c() {
        return 16 * 1024;
    }
}

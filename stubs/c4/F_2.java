// Stand-in for the image pipeline's pool factory, named F_2 in the app's build: b() is its
// bitmap pool, d() the number of decode buffers (one per processor).
package c4;

public class F_2 {
    private final i_2 bitmapPool = new i_2();

    public i_2 b() {
        return bitmapPool;
    }

    public int d() {
        return Runtime.getRuntime().availableProcessors();
    }
}

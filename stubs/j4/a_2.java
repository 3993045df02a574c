// Stand-in for the image pipeline's bitmap utilities, named a_2 in the app's build: f() is the
// size in bytes of a bitmap.
package j4;

import android.graphics.Bitmap;

public final class a_2 {
    public static int f(int width, int height, Bitmap.Config config) {
        int bytesPerPixel;
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case RGBA_F16:
                bytesPerPixel = 8;
                break;
            default:
                bytesPerPixel = 4;
        }
        return width * height * bytesPerPixel;
    }
}

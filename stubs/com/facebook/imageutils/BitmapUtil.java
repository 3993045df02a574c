// Stand-in for the image pipeline's bitmap utilities (served only as an AAR): the size in bytes
// of a bitmap.
package com.facebook.imageutils;

import android.graphics.Bitmap;

public final class BitmapUtil {
    public static int getSizeInByteForBitmap(int width, int height, Bitmap.Config config) {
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

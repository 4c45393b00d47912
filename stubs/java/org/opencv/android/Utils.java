/* Stand-in for the OpenCV Android SDK's Utils: copies pixels between a Bitmap and an RGBA Mat (CV_8UC4). */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Makes mat a bitmap-sized CV_8UC4 Mat holding the bitmap's pixels as R, G, B, A bytes. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int n = 0; n < pixels.length; n++) {
            rgba[4 * n] = (byte) (pixels[n] >> 16);
            rgba[4 * n + 1] = (byte) (pixels[n] >> 8);
            rgba[4 * n + 2] = (byte) pixels[n];
            rgba[4 * n + 3] = (byte) (pixels[n] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes a CV_8UC4 (R, G, B, A) Mat into a mutable bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // No size or type check here, unlike OpenCV, which also converts 1- and 3-channel Mats.
        byte[] rgba = new byte[width * height * 4];
        mat.get(0, 0, rgba);
        int[] pixels = new int[width * height];
        for (int n = 0; n < pixels.length; n++) {
            pixels[n] = (rgba[4 * n + 3] & 0xff) << 24 | (rgba[4 * n] & 0xff) << 16
                    | (rgba[4 * n + 1] & 0xff) << 8 | (rgba[4 * n + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}

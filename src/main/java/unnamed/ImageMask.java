package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A black and white mask over a bitmap's pixels, filled in by MaskSegmenter and MaskRefiner.
 */
public class ImageMask {
    /**
     * Pixels are row-major with no row padding: pixel (x, y) is at y * width + x in both pixels
     * and mask.
     */
    final int width, height;
    final int[] pixels;
    /**
     * Not final because MaskRefiner replaces the array. It is always the same length as pixels and
     * starts all false.
     */
    boolean[] mask;

    public ImageMask(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        mask = new boolean[pixels.length];
    }

    /** White where the mask is set, black elsewhere. */
    public Bitmap toBitmap() {
        int[] colors = new int[mask.length];
        for (int i = 0; i < mask.length; i++) {
            colors[i] = mask[i] ? Color.WHITE : Color.BLACK;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}

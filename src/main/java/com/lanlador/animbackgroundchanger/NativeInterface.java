package com.lanlador.animbackgroundchanger;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;

/**
 * The image operations the editor once ran natively, done in Java.
 */
public class NativeInterface {

    /**
     * Sets every pixel of the region connected to (x, y) (4-neighbours) to color, where a pixel
     * belongs to the region when each of its channels (alpha, red, green, blue) differs from the
     * seed pixel's by at most tolerance (0-255). The token is the caller's HasStatic native token.
     */
    public static void floodFill(Bitmap bitmap, int x, int y, int color, int tolerance, String token) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // A seed outside the bitmap changes nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) return;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The seed colour is read once, before any pixel changes. Every pixel is compared against
        // the original seed, not against its neighbour.
        int seed = pixels[y * width + x];
        // Marks a pixel when it is queued, so each pixel enters the queue at most once. This also
        // ends the fill when the new colour is itself within tolerance of the seed.
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int px = i % width, py = i / width;
            // -1 marks a neighbour past the edge. The px checks keep the last pixel of a row from
            // reaching the first pixel of the next row.
            int[] next = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1, py > 0 ? i - width : -1, py < height - 1 ? i + width : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n] && near(pixels[n], seed, tolerance)) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
            // A recoloured pixel is always marked seen already, so its new colour is never tested
            // against the seed.
            pixels[i] = color;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * A per-channel test, not a distance. With tolerance 16, seed 0xFF808080 accepts 0xFF8F7070:
     * red is off by 15, green and blue by 16.
     */
    private static boolean near(int a, int b, int tolerance) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) <= tolerance && Math.abs(Color.red(a) - Color.red(b)) <= tolerance
                && Math.abs(Color.green(a) - Color.green(b)) <= tolerance && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }
}

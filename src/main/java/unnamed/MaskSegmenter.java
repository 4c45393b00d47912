package unnamed;

/**
 * Marks the strong edges of an ImageMask's pixels.
 */
public class MaskSegmenter {
    /** A channel step this large across a pixel (0-255) makes it an edge. */
    static final int EDGE_THRESHOLD = 64;

    /** Sets the mask where any channel (alpha included) changes by EDGE_THRESHOLD or more across the pixel. */
    public void process(ImageMask mask) {
        int w = mask.width, h = mask.height;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Neighbours clamp at the border, so a border pixel compares itself with one side
                // only. On a one-pixel-wide image left equals right and dx is 0.
                int left = mask.pixels[y * w + Math.max(x - 1, 0)], right = mask.pixels[y * w + Math.min(x + 1, w - 1)];
                int up = mask.pixels[Math.max(y - 1, 0) * w + x], down = mask.pixels[Math.min(y + 1, h - 1) * w + x];
                boolean edge = false;
                // Shifts 0, 8, 16 and 24 take the blue, green, red and alpha bytes of the ARGB
                // int. Each channel is tested on its own.
                for (int shift = 0; shift < 32; shift += 8) {
                    int dx = ((right >>> shift) & 0xff) - ((left >>> shift) & 0xff);
                    int dy = ((down >>> shift) & 0xff) - ((up >>> shift) & 0xff);
                    // Example: red 100 to 150 across x (dx 50) and 80 to 100 across y (dy 20)
                    // gives 70, which is at least 64, so the pixel is an edge.
                    edge |= Math.abs(dx) + Math.abs(dy) >= EDGE_THRESHOLD;
                }
                // Every entry is overwritten, so any earlier mask is lost.
                mask.mask[y * w + x] = edge;
            }
        }
    }
}

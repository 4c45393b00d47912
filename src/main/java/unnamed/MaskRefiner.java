package unnamed;

/**
 * Closes small gaps in an ImageMask's edges.
 */
public class MaskRefiner {

    /** Morphological closing with a 3x3 square: gaps of up to two pixels between edges fill in. */
    public void process(ImageMask mask) {
        // Dilate, then erode. A one-pixel clear gap between set pixels is set by the first pass
        // and kept by the second, because all of its neighbours are then set.
        mask.mask = spread(spread(mask.mask, mask.width, mask.height, true), mask.width, mask.height, false);
    }

    // value true: dilate (set if any neighbour is set); false: erode (clear if any neighbour is clear)
    private boolean[] spread(boolean[] in, int w, int h, boolean value) {
        // A new array on each pass, so every pixel reads only the previous pass's values.
        boolean[] out = new boolean[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The result starts as the opposite value and flips if any neighbour holds the
                // value. Border pixels look only at neighbours inside the image.
                boolean result = !value;
                for (int ny = Math.max(y - 1, 0); ny <= Math.min(y + 1, h - 1); ny++) {
                    for (int nx = Math.max(x - 1, 0); nx <= Math.min(x + 1, w - 1); nx++) {
                        if (in[ny * w + nx] == value) result = value;
                    }
                }
                out[y * w + x] = result;
            }
        }
        return out;
    }
}

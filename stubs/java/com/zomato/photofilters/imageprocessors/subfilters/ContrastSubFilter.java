/* Stand-in for the AndroidPhotoFilters library's contrast sub-filter: spreads each colour channel about mid-grey. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {

    private final float contrast;

    /** contrast: 1 leaves the image as it is, above 1 strengthens, below 1 flattens towards grey. */
    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels) {
        for (int n = 0; n < pixels.length; n++) {
            int p = pixels[n];
            pixels[n] = (p & 0xff000000) | adjust(p >> 16 & 0xff) << 16 | adjust(p >> 8 & 0xff) << 8 | adjust(p & 0xff);
        }
    }

    private int adjust(int channel) {
        return BrightnessSubFilter.clamp((channel - 128) * contrast + 128);
    }
}

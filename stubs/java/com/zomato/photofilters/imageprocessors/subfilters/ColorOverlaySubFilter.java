/* Stand-in for the AndroidPhotoFilters library's colour overlay sub-filter: blends each pixel towards a colour. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {

    private final int color;
    private final float amount;

    /** color: the RGB colour blended in (its alpha is ignored); amount: 0 none to 1 all colour. */
    public ColorOverlaySubFilter(int color, float amount) {
        this.color = color;
        this.amount = amount;
    }

    @Override
    public void process(int[] pixels) {
        for (int n = 0; n < pixels.length; n++) {
            int p = pixels[n];
            pixels[n] = (p & 0xff000000) | blend(p >> 16 & 0xff, color >> 16 & 0xff) << 16
                    | blend(p >> 8 & 0xff, color >> 8 & 0xff) << 8 | blend(p & 0xff, color & 0xff);
        }
    }

    private int blend(int channel, int overlay) {
        return BrightnessSubFilter.clamp(channel + (overlay - channel) * amount);
    }
}

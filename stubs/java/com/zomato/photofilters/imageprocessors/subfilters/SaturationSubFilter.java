/* Stand-in for the AndroidPhotoFilters library's saturation sub-filter: moves colours away from or towards
   their grey (luminance). */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter implements SubFilter {

    private final float level;

    /** level: 0 grey, 1 as it is, above 1 more saturated. */
    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int n = 0; n < pixels.length; n++) {
            int p = pixels[n];
            int r = p >> 16 & 0xff;
            int g = p >> 8 & 0xff;
            int b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[n] = (p & 0xff000000) | BrightnessSubFilter.clamp(grey + (r - grey) * level) << 16
                    | BrightnessSubFilter.clamp(grey + (g - grey) * level) << 8
                    | BrightnessSubFilter.clamp(grey + (b - grey) * level);
        }
    }
}

/* Stand-in for the AndroidPhotoFilters library's brightness sub-filter: adds a value to each colour channel. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {

    private final int brightness;

    /** brightness: -255 (black) to 255 (white) added to red, green and blue. */
    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels) {
        for (int n = 0; n < pixels.length; n++) {
            int p = pixels[n];
            pixels[n] = (p & 0xff000000) | clamp((p >> 16 & 0xff) + brightness) << 16
                    | clamp((p >> 8 & 0xff) + brightness) << 8 | clamp((p & 0xff) + brightness);
        }
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}

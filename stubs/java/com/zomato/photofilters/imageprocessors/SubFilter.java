/* Stand-in for the AndroidPhotoFilters library's SubFilter: one step of a Filter, changing ARGB pixels in place. */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {

    /** Changes the colour of each ARGB pixel in place; alpha stays as it is. */
    void process(int[] pixels);
}

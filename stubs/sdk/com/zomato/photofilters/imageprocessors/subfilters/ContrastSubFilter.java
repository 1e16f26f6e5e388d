/* Stand-in for the photofilters library's ContrastSubFilter: scales each channel's distance from mid grey. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels) {
        Filter.mapChannels(pixels, v -> Filter.clamp((v - 128) * contrast + 128));
    }
}

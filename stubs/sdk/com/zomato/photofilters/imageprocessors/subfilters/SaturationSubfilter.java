/*
 * Stand-in for the photofilters library's SaturationSubfilter: moves each pixel away from (above 1)
 * or toward (below 1) its own grey; 0 gives grey.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {

    private final float saturation;

    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xFF000000) | Filter.clamp(grey + (r - grey) * saturation) << 16
                    | Filter.clamp(grey + (g - grey) * saturation) << 8
                    | Filter.clamp(grey + (b - grey) * saturation);
        }
    }
}

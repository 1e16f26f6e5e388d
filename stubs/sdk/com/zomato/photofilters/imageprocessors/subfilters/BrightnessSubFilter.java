/* Stand-in for the photofilters library's BrightnessSubFilter: adds the value to red, green and blue. */
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels) {
        Filter.mapChannels(pixels, v -> Filter.clamp(v + brightness));
    }
}

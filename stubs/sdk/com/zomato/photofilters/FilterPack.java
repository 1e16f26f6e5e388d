/* Stand-in for the photofilters library's FilterPack: a few named presets built from the sub filters. */
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    /**
     * The library's pack has more presets, built from tone curves and overlays and using the
     * context; these six and their values are only this stub's, and context is ignored.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(preset("Bright", new BrightnessSubFilter(40)));
        filters.add(preset("Mono", new SaturationSubfilter(0f)));
        filters.add(preset("Vivid", new ContrastSubFilter(1.2f), new SaturationSubfilter(1.6f)));
        filters.add(preset("Punch", new ContrastSubFilter(1.6f)));
        filters.add(preset("Faded", new BrightnessSubFilter(25), new ContrastSubFilter(0.7f),
                new SaturationSubfilter(0.6f)));
        filters.add(preset("Noir", new SaturationSubfilter(0f), new ContrastSubFilter(1.5f),
                new BrightnessSubFilter(-20)));
        return filters;
    }

    private static Filter preset(String name, SubFilter... subFilters) {
        Filter filter = new Filter(name);
        for (SubFilter subFilter : subFilters)
            filter.addSubFilter(subFilter);
        return filter;
    }
}

/*
 * Stand-in for the photofilters library's Filter: a named list of sub filters run in order over
 * the bitmap's pixels, in Java.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

public class Filter {

    private final String name;
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
        this(null);
    }

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Changes the given bitmap, which must be mutable, in place and returns it. */
    public Bitmap processFilter(Bitmap inputImage) {
        // The library runs its sub filters in native code that the app must load first; this stub
        // works on the pixels in Java and needs no native library.
        int width = inputImage.getWidth(), height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters)
            subFilter.process(pixels);
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    /** Applies op to the red, green and blue of every pixel; alpha stays. */
    public static void mapChannels(int[] pixels, IntUnaryOperator op) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | op.applyAsInt(p >> 16 & 0xFF) << 16
                    | op.applyAsInt(p >> 8 & 0xFF) << 8 | op.applyAsInt(p & 0xFF);
        }
    }

    public static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}

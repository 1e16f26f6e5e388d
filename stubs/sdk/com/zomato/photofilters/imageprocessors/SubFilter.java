/* Stand-in for the photofilters library's sub filter: one step of a Filter, done in Java. */
package com.zomato.photofilters.imageprocessors;

/**
 * The library's SubFilter processes a Bitmap and carries a tag, not an int[] of pixels.
 */
public interface SubFilter {

    /** Changes the ARGB pixels in place. */
    void process(int[] pixels);
}

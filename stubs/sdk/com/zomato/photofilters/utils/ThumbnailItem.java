/*
 * Stand-in for the photofilters library's ThumbnailItem: one entry of the filter list. An item
 * given no filter keeps an empty one, which leaves the image as it is.
 */
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {

    public String filterName;
    public Bitmap image;
    public Filter filter = new Filter();
}

/*
 * Stand-in for the photofilters library's ThumbnailsManager: queues items, then gives each its own
 * small copy of its image with its filter applied.
 */
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {

    private static final List<ThumbnailItem> queue = new ArrayList<>();

    public static void addThumb(ThumbnailItem item) {
        queue.add(item);
    }

    public static void clearThumbs() {
        queue.clear();
    }

    /** Items share one source image, so each is scaled to its own mutable 100 dp square first. */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem item : queue) {
            Bitmap thumb = Bitmap.createScaledBitmap(item.image, size, size, false)
                    .copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(thumb);
            processed.add(item);
        }
        queue.clear();
        return processed;
    }
}

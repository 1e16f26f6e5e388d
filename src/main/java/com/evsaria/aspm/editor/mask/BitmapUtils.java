/*
 * Bitmap helpers for the mask editor. They decode a drawable resource, fit a bitmap inside a box,
 * and convert dp to pixels through EditorUtils.
 */
package com.evsaria.aspm.editor.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evsaria.aspm.editor.touch.EditorUtils;

public class BitmapUtils {
    /**
     * Scales to fit inside the given size, keeping the aspect ratio, so one side matches and the
     * other is no larger. A 200x100 bitmap in 320x320 gives 320x160.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(((float) maxWidth) / ((float) bitmap.getWidth()), ((float) maxHeight) / ((float) bitmap.getHeight()));
        // Rounding can reach 0 for a very thin side, and createScaledBitmap rejects a size of 0,
        // so each side is kept at 1 or more. For example, 1000x4 into 100x100 has a scale of 0.1
        // and gives 100x1 rather than 100x0.
        int width = Math.max(1, Math.round(((float) bitmap.getWidth()) * scale));
        int height = Math.max(1, Math.round(((float) bitmap.getHeight()) * scale));
        // true filters the resampled pixels. The same call enlarges when the scale is above 1.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The drawable as decoded, then fitted inside the given size as scaleBitmap does.
     */
    public static Bitmap loadScaledResource(Context context, int resId, int maxWidth, int maxHeight) {
        return scaleBitmap(loadResourceBitmap(context, resId), maxWidth, maxHeight);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static int dpToPx(Context context, int dp) {
        return EditorUtils.dpToPx(context, dp);
    }
}

/*
 * Resizes a bitmap to a target size through a scaling matrix and returns null instead of throwing.
 */
package com.evsaria.aspm.editor.touch;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * Targets below 1 become 1. Scaling a 200×100 bitmap to 100×100 uses factors 0.5 and 1.0, with
     * filtering on. Any exception or out-of-memory error, a null bitmap included, gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        try {
            if (newWidth <= 0) {
                newWidth = 1;
            }
            if (newHeight <= 0) {
                newHeight = 1;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) newWidth / width, (float) newHeight / height);
            return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}

/*
 * Callback interface whose single method receives a processed Bitmap; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

import android.graphics.Bitmap;

public interface BitmapProcessedListener {
    void onBitmapProcessed(Bitmap newBitmap);
}

/*
 * Callback interface whose single method receives a result Bitmap; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

import android.graphics.Bitmap;

public interface BitmapResultListener {
    void onBitmapResult(Bitmap bitmap);
}

/*
 * Callback interface whose single method receives a loaded Bitmap; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

import android.graphics.Bitmap;

public interface BitmapLoadedListener {
    void onBitmapLoaded(Bitmap bitmap);
}

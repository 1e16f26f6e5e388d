/*
 * Callback interface whose single method receives a ready Bitmap; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

import android.graphics.Bitmap;

public interface BitmapReadyListener {
    void onBitmapReady(Bitmap resource);
}

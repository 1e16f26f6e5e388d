/*
 * Callback interface whose single method receives an edited Bitmap; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

import android.graphics.Bitmap;

public interface BitmapEditedListener {
    void onBitmapEdited(Bitmap drawingBitmap);
}

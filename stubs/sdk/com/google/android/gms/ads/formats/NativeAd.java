/* Stand-in for the AdMob SDK's NativeAd: only holds the Image type used for native ad icons. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}

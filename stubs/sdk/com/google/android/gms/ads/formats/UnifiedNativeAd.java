/* Stand-in for the AdMob SDK's UnifiedNativeAd: the assets the app reads; the SDK never makes one. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();
}

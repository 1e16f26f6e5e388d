/* Stand-in for the AdMob SDK's InterstitialAd: never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports "no fill" (error code 3) to the listener, if one is set. */
    public void loadAd(AdRequest request) {
        // Synchronous here; the SDK reports load results asynchronously.
        if (listener != null) {
            listener.onAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

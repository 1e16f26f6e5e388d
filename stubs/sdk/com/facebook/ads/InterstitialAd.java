/* Stand-in for Facebook Audience Network's InterstitialAd: never loads an ad. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports an error to the listener, if one is set. */
    public void loadAd() {
        // Fails at once here; the real ad loads asynchronously, then calls onAdLoaded.
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}

/*
 * Stand-in for the AdMob SDK's RewardedVideoAd: never has a video of its own. Tests can call
 * loadForTest() to make one "load"; show() then plays it through to the reward and closes it.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Reports "no fill" (error code 3) to the listener, if one is set, unless a test video is loaded. */
    public void loadAd(String adUnitId, AdRequest request) {
        if (!loaded && listener != null) {
            listener.onRewardedVideoAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless a test video is loaded. Otherwise the video is used up and the listener
     * set at each step gets opened, started, rewarded, completed and closed, in that order.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // All five events fire synchronously inside show(); the SDK sends them later, as the user
        // watches.
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
        if (listener != null) {
            listener.onRewarded(new RewardItem() {
            });
        }
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    /** For tests only: marks a video as loaded and tells the listener, if one is set. */
    public void loadForTest() {
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /** For tests only: drops any loaded video and the listener, since the instance is shared. */
    public void resetForTest() {
        loaded = false;
        listener = null;
    }
}

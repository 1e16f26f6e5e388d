/* Stand-in for the AdMob SDK's banner AdView: an empty FrameLayout that never loads an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports "no fill" (error code 3) to the listener, if one is set. */
    public void loadAd(AdRequest request) {
        // Called at once on the caller's thread; the SDK answers asynchronously.
        if (listener != null) {
            listener.onAdFailedToLoad(3);
        }
    }
}

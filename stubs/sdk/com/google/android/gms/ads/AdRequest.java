/* Stand-in for the AdMob SDK's AdRequest: an empty request built by its Builder. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored here.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Top-level reply holding a string ResponseCode and one nested Ads object parsed into AdData;
 * either is null if missing.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("Ads")
    @Expose
    private AdData ad;

    public AdData getAd() {
        return ad;
    }
    public String getResponseCode() {
        return responseCode;
    }
}

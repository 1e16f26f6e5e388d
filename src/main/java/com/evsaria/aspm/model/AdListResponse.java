/*
 * Wraps the JSON array under key GetAdData as AdConfig objects; getAds returns null when the key
 * is absent.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdListResponse {

    @SerializedName("GetAdData")
    @Expose
    private List<AdConfig> ads = null;

    public List<AdConfig> getAds() {
        return ads;
    }

}

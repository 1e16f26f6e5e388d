/*
 * Reply with a string ResponseCode, a ResponseMsg and an ArtEffects array of ArtEffect objects;
 * getArtEffects returns null rather than an empty list when the array is absent.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtEffectResponse {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("ArtEffects")
    @Expose
    private List<ArtEffect> artEffects = null;

    public List<ArtEffect> getArtEffects() {
        return artEffects;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

}

/*
 * Gson model of one art effect: an id and an artValue string, both read-only and null when their
 * JSON key is missing.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArtEffect {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("artValue")
    @Expose
    private String artValue;

    public String getId() {
        return id;
    }

    public String getArtValue() {
        return artValue;
    }

}

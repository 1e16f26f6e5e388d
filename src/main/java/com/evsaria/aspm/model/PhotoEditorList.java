/*
 * Holds the AppItem array found under a single JSON key that contains spaces; getItems is null
 * when that key is absent.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoEditorList {

    @SerializedName("Man Suit Photo Editor Back")
    @Expose
    private List<AppItem> items = null;

    public List<AppItem> getItems() {
        return items;
    }
}

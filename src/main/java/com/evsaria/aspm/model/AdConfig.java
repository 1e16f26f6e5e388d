/*
 * Plain Gson model with three string fields, each bound to the JSON key of the same name and
 * readable and writable through getters and setters; a key missing from the JSON leaves its field
 * null.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdConfig {

    @SerializedName("app")
    @Expose
    private String app;

    @SerializedName("adCode")
    @Expose
    private String adCode;

    @SerializedName("id")
    @Expose
    private String id;

    public String getApp() {
        return app;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getId() {
        return id;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setId(String id) {
        this.id = id;
    }
}

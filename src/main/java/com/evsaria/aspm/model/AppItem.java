/*
 * Describes one app entry by id, name, image and link strings, built either by Gson from JSON or
 * directly through the constructor.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppItem {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("link")
    @Expose
    private String link;

    /**
     * The JSON key is lowercase appname while the field is appName; the constructor takes appName
     * second, before image and link.
     */
    @SerializedName("appname")
    @Expose
    private String appName;

    @SerializedName("image")
    @Expose
    private String image;

    public AppItem(String id, String appName, String image, String link){
        this.id=id;
        this.appName=appName;
        this.image=image;
        this.link=link;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}

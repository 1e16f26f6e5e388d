/*
 * Read-only Gson model of eight string fields; Gson fills them by reflection, since there are no
 * setters or constructor, and any key absent from the JSON leaves its field null.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdData {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Snake-case JSON keys such as privacy_and_terms, recycle_ad, reward_ad and file_link are
     * bound to camel-case fields, so a field can be renamed freely but changing the annotation
     * string breaks parsing.
     */
    @SerializedName("privacy_and_terms")
    @Expose
    private String privacyAndTerms;
    @SerializedName("recycle_ad")
    @Expose
    private String recycleAd;

    @SerializedName("reward_ad")
    @Expose
    private String rewardAd;

    @SerializedName("artUrl")
    @Expose
    private String artUrl;

    @SerializedName("uploadParam")
    @Expose
    private String uploadParam;

    @SerializedName("file_link")
    @Expose
    private String fileLink;

    @SerializedName("output")
    @Expose
    private String output;

    public String getId() {
        return id;
    }

    public String getRecycleAd() {
        return recycleAd;
    }

    public String getRewardAd() {
        return rewardAd;
    }

    public String getPrivacyAndTerms() {
        return privacyAndTerms;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public String getUploadParam() {
        return uploadParam;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getOutput() {
        return output;
    }
}

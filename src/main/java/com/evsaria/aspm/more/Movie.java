/*
 * Plain data holder for one list entry: a title, a thumbnail URL and an app URL. The no-argument
 * constructor leaves all three null until the setters fill them. The app URL field is public, so
 * it can also be read or written without the accessors.
 */
package com.evsaria.aspm.more;

public class Movie {
    /**
     * Exposed as getTitle and setTitle, not under the field's own name.
     */
    private String itemtitle, thumbnailUrl;
    public String appurl;

    public Movie() {
    }

    public Movie(String itemtitle, String thumbnailUrl, String appurl) {
        this.itemtitle = itemtitle;
        this.thumbnailUrl = thumbnailUrl;
        this.appurl = appurl;
    }

    public String getTitle() {
        return itemtitle;
    }

    public void setTitle(String title) {
        this.itemtitle = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getappurl() {
        return appurl;
    }

    public void setappurl(String appurl) {
        this.appurl = appurl;
    }
}

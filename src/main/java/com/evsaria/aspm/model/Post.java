/*
 * Gson model of one post, with its author's name and image, its like state and its reaction data.
 * Almost every field is a String, including the like count and the dates, so any arithmetic or
 * date handling must parse them first; only the like count and the liked flag can change after
 * parsing, through their setters.
 */
package com.evsaria.aspm.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Post {

    @SerializedName("post_id")
    @Expose
    private String postId;
    @SerializedName("post_image")
    @Expose
    private String postImage;
    /**
     * Kept as text; a caller updating likes must convert it to a number, change it and write it
     * back with setPostLikeCount.
     */
    @SerializedName("post_like_count")
    @Expose
    private String postLikeCount;
    @SerializedName("post_description")
    @Expose
    private String postDescription;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("image_app_url")
    @Expose
    private String imageAppUrl;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    /**
     * Boxed Integer, so it is null when the JSON omits liked, and unboxing it into an int would
     * then throw NullPointerException.
     */
    @SerializedName("liked")
    @Expose
    private Integer liked;
    @SerializedName("reaction")
    @Expose
    private String reaction;
    @SerializedName("reactionsAll")
    @Expose
    private String reactionsAll;
    @SerializedName("post_date")
    @Expose
    private String postDate;
    @SerializedName("app_name")
    @Expose
    private String appName;

    public String getPostId() {
        return postId;
    }

    public String getPostImage() {
        return postImage;
    }

    public String getPostLikeCount() {
        return postLikeCount;
    }

    public void setPostLikeCount(String postLikeCount) {
        this.postLikeCount = postLikeCount;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageAppUrl() {
        return imageAppUrl;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUserImage() {
        return userImage;
    }

    public Integer getLiked() {
        return liked;
    }

    /**
     * Lets a caller change the liked state locally, alongside setPostLikeCount, without reloading
     * the post.
     */
    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public String getReaction() {
        return reaction;
    }

    public String getReactionsAll() {
        return reactionsAll;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getAppName() {
        return appName;
    }
}

package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ringtone from the server: title, URL, and like and download counts. The URL serves as the
 * ringtone's identity for favourites and for the like and download posts.
 */
public class Ringtone {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    /**
     * The counts arrive as strings, not numbers.
     */
    @SerializedName("total_likes")
    private String totalLikes;
    @SerializedName("total_downloads")
    private String totalDownloads;
    /**
     * Not sent by the server: set by the favourites list for the rows it shows.
     */
    private transient boolean favorite;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

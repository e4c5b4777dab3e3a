package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * One video from the server. Its YouTube id is the key for likes and views and for favourites. The
 * like and view counts are strings.
 */
public class Video {
    @SerializedName("youtube_id")
    private String youtubeID;
    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("total_likes")
    private String totalLikes;
    @SerializedName("total_views")
    private String totalViews;

    public String getYoutubeID() {
        return youtubeID;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getTotalViews() {
        return totalViews;
    }
}

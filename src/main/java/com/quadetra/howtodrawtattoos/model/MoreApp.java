package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the publisher's apps: title, image, store URL and rating. The rating is a float, so a
 * missing key gives 0.
 */
public class MoreApp {
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("rating")
    private float rating;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public float getRating() {
        return rating;
    }
}

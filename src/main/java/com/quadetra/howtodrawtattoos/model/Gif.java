package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one GIF, holding only its URL.
 */
public class Gif {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}

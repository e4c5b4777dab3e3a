package com.quadetra.howtodrawtattoos.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One category as returned by the categories and category endpoints: its id, its name, and its
 * wallpapers and videos. Either list is null when its key is missing, since neither field has an
 * initializer.
 */
public class Category {
    @SerializedName("cid")
    private String cid;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("wallpapers")
    private List<Wallpaper> wallpapers;
    @SerializedName("videos")
    private List<Video> videos;

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }

    public List<Video> getVideos() {
        return videos;
    }
}

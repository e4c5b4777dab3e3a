package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper from the server: id, full image and thumbnail URLs, counts kept as strings, and
 * the category name. The full image URL is what the like and view posts take as id.
 */
public class Wallpaper {
    @SerializedName("id")
    private String id;
    @SerializedName("wallpaper_image")
    private String wallpaperImage;
    @SerializedName("wallpaper_image_thumb")
    private String wallpaperImageThumb;
    @SerializedName("total_likes")
    private String totalLikes;
    @SerializedName("total_views")
    private String totalViews;
    @SerializedName("category_name")
    private String categoryName;

    public String getId() {
        return id;
    }

    public String getWallpaperImage() {
        return wallpaperImage;
    }

    public String getWallpaperImageThumb() {
        return wallpaperImageThumb;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getCategoryName() {
        return categoryName;
    }
}

package com.quadetra.howtodrawtattoos.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the wallpapers array of the wallpapers answer. The list starts empty, so an answer without
 * that key gives an empty list rather than null.
 */
public class WallpaperList {
    @SerializedName("wallpapers")
    private List<Wallpaper> wallpaperItems = new ArrayList<>();

    public List<Wallpaper> getWallpaperItems() {
        return wallpaperItems;
    }
}

package com.quadetra.howtodrawtattoos.model;

/**
 * One row of the local favourites table: either a wallpaper id or a video's YouTube id is set.
 */
public class Favorite {
    private final String wallpaper_id;
    private final String video_id;

    public Favorite(String wallpaper_id, String video_id) {
        this.wallpaper_id = wallpaper_id;
        this.video_id = video_id;
    }

    public String getWallpaper_id() {
        return wallpaper_id;
    }

    public String getVideo_id() {
        return video_id;
    }
}

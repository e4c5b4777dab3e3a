/*
 * Keeps favourite wallpaper ids, video ids and ringtone URLs in a single SQLite table with one
 * column per kind. The three sets of public is/add/remove methods differ only in the column they
 * pass to the private contains, add and remove. Those private methods match a value within that
 * one column only. A row written by add fills just its own column, so getFavorite picks out rows
 * whose ringtone column is NULL and getFavoriteRingtones takes the rest, both ordered by the
 * autoincrement id.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetra.howtodrawtattoos.model.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite wallpapers, videos and ringtones, one row each, in the order they were added.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "favorite";
    private static final String WALLPAPER = "wallpaper_id";
    private static final String VIDEO = "video_id";
    private static final String RINGTONE = "ringtone_url";

    public DBHelper(Context context) {
        // The file is favorite.db at version 1. SQLiteOpenHelper calls onCreate only when that
        // file does not exist yet.
        super(context, "favorite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id gives the order in which rows were added.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WALLPAPER + " TEXT, " + VIDEO + " TEXT, " + RINGTONE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavorite(String wallpaperId) {
        return contains(WALLPAPER, wallpaperId);
    }

    public void addToFav(String wallpaperId) {
        add(WALLPAPER, wallpaperId);
    }

    public void removeFromFav(String wallpaperId) {
        remove(WALLPAPER, wallpaperId);
    }

    public boolean isFavoriteVideo(String youtubeId) {
        return contains(VIDEO, youtubeId);
    }

    public void addVideoToFav(String youtubeId) {
        add(VIDEO, youtubeId);
    }

    public void removeVideoFromFav(String youtubeId) {
        remove(VIDEO, youtubeId);
    }

    public boolean isFavoriteRingtone(String url) {
        return contains(RINGTONE, url);
    }

    public void addRingtoneToFav(String url) {
        add(RINGTONE, url);
    }

    public void removeRingtoneFromFav(String url) {
        remove(RINGTONE, url);
    }

    /**
     * The favourite wallpapers and videos, oldest first.
     */
    public List<Favorite> getFavorite() {
        List<Favorite> favorites = new ArrayList<>();
        // Columns are read by position: index 0 is the wallpaper id and index 1 the video id. On
        // each row that add wrote, one of the two is NULL.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{WALLPAPER, VIDEO},
                RINGTONE + " IS NULL", null, null, null, "id")) {
            while (cursor.moveToNext()) {
                favorites.add(new Favorite(cursor.getString(0), cursor.getString(1)));
            }
        }
        return favorites;
    }

    /**
     * The URLs of the favourite ringtones, oldest first.
     */
    public List<String> getFavoriteRingtones() {
        List<String> urls = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{RINGTONE},
                RINGTONE + " IS NOT NULL", null, null, null, "id")) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        }
        return urls;
    }

    private boolean contains(String column, String value) {
        // The value is bound as a ? argument. The cursor only has to reach a first row, so any
        // match in the column gives true.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"},
                column + " = ?", new String[]{value}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    private void add(String column, String value) {
        // Skips the insert when the value is already in that column, so adding the same wallpaper
        // id twice leaves one row.
        if (!contains(column, value)) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            getWritableDatabase().insert(TABLE, null, values);
        }
    }

    private void remove(String column, String value) {
        // Deletes every row that holds the value in that column. An absent value deletes nothing.
        getWritableDatabase().delete(TABLE, column + " = ?", new String[]{value});
    }
}

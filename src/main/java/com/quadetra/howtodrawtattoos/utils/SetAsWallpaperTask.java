/*
 * Runs with the image URL as the first argument of execute. The background step fetches the bytes,
 * decodes them and sets the wallpaper, and the main thread shows a toast for the outcome.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

/**
 * Fetches an image and hands it to the WallpaperManager.
 */
public class SetAsWallpaperTask extends AsyncTask<String, Void, Boolean> {
    private final Activity activity;

    public SetAsWallpaperTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            byte[] bytes = SaveTask.fetch(urls[0]);
            // decodeByteArray returns null for bytes it cannot decode as an image, which counts as
            // a failure.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return false;
            }
            // setBitmap can throw IOException, which the catch below handles.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Toast.makeText(activity, done ? "Wallpaper set" : "Setting the wallpaper failed", Toast.LENGTH_SHORT).show();
    }
}

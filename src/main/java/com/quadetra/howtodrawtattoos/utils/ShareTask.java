/*
 * Runs with the image URL as the first argument. The background step saves the image to a fixed
 * file in the cache and turns that file into a content URI. The main thread then opens a share
 * chooser for it or shows a failure toast.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Fetches an image into the app's cache and offers it to other apps through the FileProvider.
 */
public class ShareTask extends AsyncTask<String, Void, Uri> {
    private final Activity activity;

    public ShareTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Uri doInBackground(String... urls) {
        try {
            // Every share writes to shared/share.png, replacing the previous one, whatever the
            // image's format.
            File file = SaveTask.save(urls[0], new File(activity.getCacheDir(), "shared"), "share.png");
            // The authority and this cache folder must match the app's FileProvider setup, or
            // getUriForFile throws IllegalArgumentException, which the catch does not handle.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            Toast.makeText(activity, "Share failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share image"));
    }
}

/*
 * Downloads a URL fully into memory and writes the bytes to a named file. downloadFile runs this
 * on an AsyncTask: the download and write happen on a background thread. The result, a File or
 * null on IOException, is reported by a toast on the main thread. The static save and fetch are
 * also used by the ringtone, wallpaper and share tasks.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file into the public Downloads folder.
 */
public class SaveTask {

    public void downloadFile(final Activity activity, final String url, final String fileName) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    return save(url, Environment.DIRECTORY_DOWNLOADS, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                } else {
                    // Asks the media scanner to index the new file so gallery and music apps can
                    // list it.
                    MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
                    Toast.makeText(activity, "Saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Writes the bytes at url to fileName in the given public folder (an Environment.DIRECTORY_*).
     */
    static File save(String url, String folder, String fileName) throws IOException {
        return save(url, Environment.getExternalStoragePublicDirectory(folder), fileName);
    }

    /**
     * Writes the bytes at url to fileName in dir, made if missing.
     */
    static File save(String url, File dir, String fileName) throws IOException {
        // The mkdirs result is not checked. If the folder cannot be made, FileOutputStream throws
        // FileNotFoundException, which is an IOException.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // An existing file of the same name is truncated and overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(fetch(url));
        }
        return file;
    }

    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KiB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}

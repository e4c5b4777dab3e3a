/*
 * Sets a downloaded sound as the system default for a RingtoneManager type. On API 23 and later,
 * downloadFile first checks that the app may write system settings. The download runs in the
 * background through addToMediaStore, which saves the file with SaveTask.save and registers it;
 * the new media store URI then becomes the default. A success goes to the optional listener on the
 * main thread, while a failure gets a toast. addToMediaStore is also used by
 * SetContactRingtoneTask.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Saves a sound, adds it to the media store and makes it the default sound of a RingtoneManager
 * type. Without the write-settings access it asks for it first (request 111).
 */
public class SetAsRingtoneTask {

    public interface OnSuccessEventListener {
        void onSuccess();
    }

    private OnSuccessEventListener onSuccessEventListener;

    public void setOnSuccessEventListener(OnSuccessEventListener listener) {
        this.onSuccessEventListener = listener;
    }

    public void downloadFile(final Activity activity, final String url, final String fileName, final int type) {
        // Settings.System.canWrite exists only from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Toast.makeText(activity, "Please allow modifying system settings", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 111);
            // This call downloads nothing. downloadFile has to be called again once access is
            // granted.
            return;
        }
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... voids) {
                try {
                    Uri uri = addToMediaStore(activity, url, fileName, type);
                    RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
                    return uri;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (uri == null) {
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                } else if (onSuccessEventListener != null) {
                    onSuccessEventListener.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * Saves the sound in the public folder of its type and adds it to the media store as a sound of
     * that type; returns its media store URI.
     */
    static Uri addToMediaStore(Context context, String url, String fileName, int type) throws IOException {
        // NOTIFICATION goes to the Notifications folder and ALARM to Alarms. Any other type,
        // TYPE_RINGTONE included, goes to Ringtones.
        String folder = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        File file = SaveTask.save(url, folder, fileName);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
        // Exactly one of the three flags is true for those three types. Any other type leaves all
        // three false.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        Uri collection = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Removes any earlier row for the same path, so setting the same file name twice leaves
        // one media store entry.
        context.getContentResolver().delete(collection, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{file.getAbsolutePath()});
        // insert may return null. doInBackground then returns that null, and the failure toast
        // shows.
        return context.getContentResolver().insert(collection, values);
    }
}

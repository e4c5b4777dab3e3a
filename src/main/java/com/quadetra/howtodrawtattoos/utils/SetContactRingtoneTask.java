/*
 * Sets a sound as one contact's ringtone in two calls made in order. readContact asks for contacts
 * read and write access through Dexter and, once both are granted, opens the contact picker. The
 * activity then hands the picked URI to setContactUri. downloadFile saves the sound, adds it to
 * the media store through SetAsRingtoneTask.addToMediaStore, and writes its URI into that
 * contact's row.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.util.List;

/**
 * Lets the user pick a contact (request 112, answered in the activity's onActivityResult), then
 * saves a sound and makes it that contact's ringtone.
 */
public class SetContactRingtoneTask {
    private final Context context;
    private final Activity activity;
    /**
     * Set between the two steps. downloadFile reads it on the background thread.
     */
    private Uri contactUri;

    public SetContactRingtoneTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void readContact() {
        Dexter.withActivity(activity).withPermissions(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // If either access is refused, nothing happens and no message is shown.
                if (report.areAllPermissionsGranted()) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 112);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues without showing a rationale, so the system request appears again.
                token.continuePermissionRequest();
            }
        }).check();
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public void downloadFile(final String url, final String fileName) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The sound is filed as a ringtone in the Ringtones folder but is not made the
                    // system default.
                    Uri sound = SetAsRingtoneTask.addToMediaStore(context, url, fileName, RingtoneManager.TYPE_RINGTONE);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, String.valueOf(sound));
                    // update returns the number of rows changed. A result of 0 gives false and
                    // shows the failure toast.
                    return context.getContentResolver().update(contactUri, values, null, null) > 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                Toast.makeText(context, done ? "Contact ringtone updated" : "Setting the contact ringtone failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}

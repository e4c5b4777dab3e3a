/*
 * Static helpers for UI actions: a click sound, opening or sharing the app's store page, writing
 * an email to the stored publisher address, and reading the status bar height. The store links are
 * built from the running app's package name, so they follow whatever package the app is installed
 * as.
 */
package com.quadetra.howtodrawtattoos.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.pixplicity.easyprefs.library.Prefs;

public class Helper {

    public static void clickSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * Opens this app's store page, on the web when no store app takes the market link.
     */
    public static void rateApp(Context context) {
        try {
            // startActivity throws ActivityNotFoundException when no activity handles the market:
            // scheme. If the web fallback in the catch also fails, that error is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(context));
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Opens an email app with a message to the publisher email that MainActivity stored.
     */
    public static void composeEmail(Context context, String subject, String message) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email. The
        // address is passed in EXTRA_EMAIL instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Prefs.getString(Constant.PUBLISHER_EMAIL, "")});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, "Send email"));
    }

    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the platform has no such dimen, and the method then reports
        // a height of 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}

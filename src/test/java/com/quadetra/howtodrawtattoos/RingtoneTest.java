/*
 * Robolectric tests of ringtone previews, the per-row menu sheet and setting sounds on the device.
 * Preview playback is tracked through the static Constant.ringtonePlayer, which each click swaps,
 * releases or clears. The row menu is a bottom sheet that toggles favourites, downloads a file,
 * sends a like and sets default or contact sounds. Sound tests register PhoneProvider as fake
 * media and contacts providers and check the rows the app writes. openRingtoneScreen must run
 * before any test uses controller, and helpers reach rows by visible title through list, row,
 * control and menu.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.RingtoneActivity;
import com.quadetra.howtodrawtattoos.fragment.RingtoneFavoriteFragment;
import com.quadetra.howtodrawtattoos.fragment.RingtoneFragment;
import com.quadetra.howtodrawtattoos.fragment.RingtoneListFragment;
import com.quadetra.howtodrawtattoos.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RingtoneTest extends AppTest {
    /**
     * Path of the ringtone JSON; count re-reads it so tests see the server's updated counters.
     */
    private static final String RINGTONES = "ringtones/Quadetra/com-quadetra-howtodrawtattoos";
    /**
     * Set by openRingtoneScreen; null until then, and used to pause and resume the ringtone
     * screen.
     */
    private ActivityController<RingtoneActivity> controller;

    @Test
    public void previewPlaysOneAtATimeStopsAndPausesWithTheScreen() throws Exception {
        // Each tone's URL gets media info with a 5000 ms duration and 0 ms preparation delay, so
        // prepare finishes at once in the shadow player.
        JsonArray tones = fetch(RINGTONES).getAsJsonArray();
        // The phone's decoder knows these files: here the player is told their length.
        tones.forEach(t -> ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                t.getAsJsonObject().get("url").getAsString()), new ShadowMediaPlayer.MediaInfo(5000, 0)));
        RingtoneActivity activity = openRingtoneScreen();
        RecyclerView list = list(activity, RingtoneListFragment.class);

        // The first click starts Tribal Drum; its player is kept to check what happens when
        // another tone starts.
        control(list, "Tribal Drum").performClick();
        waitFor(() -> Constant.ringtonePlayer != null && Constant.ringtonePlayer.isPlaying());
        MediaPlayer drum = Constant.ringtonePlayer;

        control(list, "Rose Bell").performClick();
        waitFor(() -> Constant.ringtonePlayer != drum && Constant.ringtonePlayer.isPlaying());
        // Starting a second tone must release the first player, which puts the shadow in END, and
        // swap the two rows' icons.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(drum).getState());
        assertIcon(R.drawable.ic_play_circle_outline, control(list, "Tribal Drum"));
        assertIcon(R.drawable.ic_pause_circle_outline, control(list, "Rose Bell"));

        // The preview follows the screen: pausing the activity pauses playback and resuming
        // restarts it.
        controller.pause();
        assertFalse(Constant.ringtonePlayer.isPlaying());
        controller.resume();
        assertTrue(Constant.ringtonePlayer.isPlaying());

        // Clicking the playing tone stops it and clears the shared player to null, and its icon
        // returns to play.
        control(list, "Rose Bell").performClick();
        assertNull(Constant.ringtonePlayer);
        assertIcon(R.drawable.ic_play_circle_outline, control(list, "Rose Bell"));

        // a preview that fails to load shows its control again, to be tapped once more
        ShadowMediaPlayer.addException(DataSource.toDataSource(item(tones, "title", "Dragon Roar").get("url").getAsString()), new IOException("offline"));
        // addException above makes setDataSource throw for Dragon Roar. After the click its
        // control is visible again and its spinner hidden.
        control(list, "Dragon Roar").performClick();
        assertEquals(View.VISIBLE, control(list, "Dragon Roar").getVisibility());
        assertEquals(View.INVISIBLE, row(list, "Dragon Roar").findViewById(R.id.progressBar).getVisibility());
        // Here the load succeeds and a later player error is raised by hand; the control must
        // reappear so a second click can start the tone again.
        control(list, "Tribal Drum").performClick();
        shadowOf(Constant.ringtonePlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, control(list, "Tribal Drum").getVisibility());
        control(list, "Tribal Drum").performClick();
        waitFor(() -> Constant.ringtonePlayer.isPlaying());
        // The final click stops the playing tone so the search step starts with nothing playing.
        control(list, "Tribal Drum").performClick();

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("BELL", false);
        // Upper-case BELL must still match; the adapter count of 1 and Tribal Drum's absence show
        // the list was filtered, not just scrolled.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && findText(list, "Tribal Drum") == null);
        row(list, "Rose Bell");
    }

    @Test
    public void menuDownloadsLikesAndTogglesFavourite() throws Exception {
        RingtoneActivity activity = openRingtoneScreen();
        RecyclerView list = list(activity, RingtoneListFragment.class);
        // The sheet's favourite label shows the next action: Favorite when unmarked, Remove
        // Favorite once marked.
        View sheet = menu(row(list, "Rose Bell"));
        assertEquals("Favorite", favorite(sheet));
        sheet.findViewById(R.id.linear_favorite).performClick();
        assertEquals("Remove Favorite", favorite(sheet));

        sheet.findViewById(R.id.textview_download).performClick();
        // The download is saved under the tone's title plus .wav in the public Downloads folder,
        // and the toast reports that path.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Rose Bell.wav");
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Saved to " + file.getPath()));
        assertSaved(file);
        // The server's download counter is polled because the report is sent in the background.
        waitFor(() -> count("Rose Bell", "total_downloads") == 36);

        // A new menu is opened for the like, since the download closed the previous sheet.
        menu(row(list, "Rose Bell")).findViewById(R.id.textview_like).performClick();
        waitFor(() -> "Thanks for your likes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(43, count("Rose Bell", "total_likes"));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 1 is the favourites list, which now holds Rose Bell.
        pager.setCurrentItem(1);
        RecyclerView favorites = list(activity, RingtoneFavoriteFragment.class);
        sheet = menu(row(favorites, "Rose Bell"));
        sheet.findViewById(R.id.linear_favorite).performClick();
        assertEquals("Favorite", favorite(sheet));
        // Moving away and back makes the favourites page reload, which empties the list and shows
        // the not-found view.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        // The not-found view sits two levels above the list, in the page's layout.
        View notFound = ((View) favorites.getParent().getParent()).findViewById(R.id.not_found);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
    }

    @Test
    public void setsDefaultSoundsAndAContactsRingtoneFromTheMainPage() throws Exception {
        // Two PhoneProvider instances stand in for the media store and contacts authorities; media
        // records inserted sounds and contacts records the ringtone update.
        PhoneProvider media = Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
        PhoneProvider contacts = Robolectric.setupContentProvider(PhoneProvider.class, Contacts.CONTENT_URI.getAuthority());
        // Contacts permissions are granted up front so the contact flow reaches the picker without
        // a permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(6);
        waitFor(() -> list(main, RingtoneFragment.class) != null);
        RecyclerView list = list(main, RingtoneFragment.class);
        // items, types, flags and toasts are parallel: menu item i must set default type i, mark
        // the row with flag i and show toast i.
        int[] items = {R.id.textview_ringtone, R.id.textview_notification, R.id.textview_alarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] toasts = {"Standard ringtone updated", "Notification sound updated", "Alarm sound updated"};
        for (int i = 0; i < 3; i++) {
            menu(row(list, "Dragon Roar")).findViewById(items[i]).performClick();
            String toast = toasts[i];
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // The default URI the app stored for the type must be the key of a row it inserted
            // into the fake media store.
            ContentValues sound = media.rows.get(RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
            assertTrue(sound.getAsBoolean(flags[i]));
            // Default sounds are stored as audio/mpeg, and the DATA path must hold the served
            // file's bytes.
            assertEquals("audio/mpeg", sound.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertSaved(new File(sound.getAsString(MediaStore.MediaColumns.DATA)));
        }

        menu(row(list, "Tribal Drum")).findViewById(R.id.textview_contact_ringtone).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The app picks the contact through an ACTION_PICK started for result with request code
        // 112, and the test answers with contact 7.
        assertEquals(112, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        waitFor(() -> "Contact ringtone updated".equals(ShadowToast.getTextOfLatestToast()));
        // PhoneProvider.query answers with id 7 and lookup key seven, so the update must target
        // that contact's lookup URI.
        assertEquals(Contacts.getLookupUri(7, "seven"), contacts.updated);
        // The contact's custom ringtone value must be the URI of a row the app inserted into the
        // fake media store.
        ContentValues sound = media.rows.get(Uri.parse(contacts.ringtone));
        // The contact ringtone row is stored as audio/x-wav, unlike the defaults' audio/mpeg.
        assertEquals("audio/x-wav", sound.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertSaved(new File(sound.getAsString(MediaStore.MediaColumns.DATA)));
    }

    @Test
    public void withoutWriteSettingsAccessItAsksForItAndTheScreenAnswers() {
        RingtoneActivity activity = openRingtoneScreen();
        // An errored write-settings app-op makes the app unable to change system sounds.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(row(list(activity, RingtoneListFragment.class), "Dragon Roar")).findViewById(R.id.textview_alarm).performClick();
        // Choosing alarm then asks for the write-settings screen for result, with request code
        // 111.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        assertEquals(111, ask.requestCode);
        // A cancelled result is fed back, and the screen answers with a dialog containing the
        // asserted text.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Access Already Allowed"));
    }

    /** The file holds the bytes of the server's file of that name. */
    private static void assertSaved(File file) throws Exception {
        // Files are matched by name only: the expected bytes come from stubs/server/files with the
        // same file name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", file.getName()).toPath()), Files.readAllBytes(file.toPath()));
    }

    /** The phone's media store (sounds by URI) or its contacts (contact 7), as registered. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Inserted rows keyed by the URI insert returned, so tests look values up by the URI the
         * app stored.
         */
        final Map<Uri, ContentValues> rows = new HashMap<>();
        /**
         * Last URI passed to update, kept for the contacts check.
         */
        Uri updated;
        /**
         * CUSTOM_RINGTONE value from the last update.
         */
        String ringtone;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // New ids count up from 1, e.g. the first insert returns uri/1 and the second uri/2,
            // whatever the URI.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, values);
            return row;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its arguments, returns a single row with contact id 7 and
            // lookup key seven.
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{7L, "seven"});
            return cursor;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the last update is kept; each call overwrites both fields and reports one row
            // changed.
            updated = uri;
            ringtone = values.getAsString(Contacts.CUSTOM_RINGTONE);
            return 1;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    /** The drawer's Ringtone item on the main screen opens the Ringtone screen. */
    private RingtoneActivity openRingtoneScreen() {
        MainActivity main = startApp();
        // The selection handler is called directly, so no drawer interaction is needed.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_ringtone));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the ringtone activity is built from it
        // and taken through setup; the controller is kept for pause and resume.
        controller = Robolectric.buildActivity(RingtoneActivity.class, intent).setup();
        return controller.get();
    }

    private int count(String title, String key) {
        try {
            // Fetches the JSON again on each call so polling sees fresh counters; checked
            // exceptions are rethrown unchecked so callers need not handle them.
            return item(fetch(RINGTONES).getAsJsonArray(), "title", title).get(key).getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static RecyclerView list(AppCompatActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact fragment class, not subclasses, and skips fragments whose view is
            // not yet created.
            if (fragment.getClass() == page && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        // null when no matching page has a view yet, which lets callers poll with waitFor.
        return null;
    }

    private static View row(RecyclerView list, String title) {
        // Waits for the title to be bound, then returns the whole item view holding it so row
        // controls can be found in it.
        waitFor(() -> findText(list, title) != null);
        return list.findContainingItemView(findText(list, title));
    }

    private static String favorite(View sheet) {
        return ((TextView) sheet.findViewById(R.id.textview_favorite)).getText().toString();
    }

    private static ImageView control(RecyclerView list, String title) {
        return row(list, title).findViewById(R.id.imageview_control);
    }

    private static void assertIcon(int drawable, ImageView view) {
        // Compares the resource id the drawable was inflated from, since drawables cannot be
        // compared directly.
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Opens a row's menu and returns the bottom sheet's view. */
    private static View menu(View row) {
        // The more icon opens the row's bottom-sheet menu.
        row.findViewById(R.id.imageview_more).performClick();
        // Waiting for a showing dialog that contains linear_favorite keeps an earlier, different
        // dialog from being taken as the sheet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.linear_favorite) != null);
        // The root view gives access to every item of the sheet.
        return ShadowDialog.getLatestDialog().findViewById(R.id.linear_favorite).getRootView();
    }
}

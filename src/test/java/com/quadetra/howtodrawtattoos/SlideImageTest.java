/*
 * Robolectric tests of the full-screen wallpaper viewer, opened as a tap on a Pictures tile would
 * open it. open() sets main, slide, pager and controller, so it must run before click, the pager
 * fields or the controller are used. The tests check views, likes, favourites, saving, sharing,
 * setting the wallpaper, the storage-permission refusal, slideshow and shake paging, and zoom
 * gestures. Server counters are read through count, and pages are matched to wallpaper ids, where
 * index 4 is id 5 and index 14 is id 15.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonArray;
import com.karumi.dexter.DexterActivity;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.SlideImageActivity;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;
import com.quadetra.howtodrawtattoos.utils.DBHelper;
import com.quadetra.howtodrawtattoos.utils.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class SlideImageTest extends AppTest {
    /**
     * Main screen from startApp, used to reach the Pictures and favourites pages.
     */
    private MainActivity main;
    private SlideImageActivity slide;
    /**
     * The viewer's vertical pager; its current item is the shown wallpaper's index.
     */
    private VerticalViewPager pager;
    /**
     * Kept so a test can pause, stop and destroy the viewer.
     */
    private ActivityController<SlideImageActivity> controller;

    /** Opens the slide viewer from the Pictures page at the wallpaper at index, as a tap on its tile does. */
    private void open(int index) {
        main = startApp();
        // Index 2 is the Pictures page.
        RecyclerView list = page(2);
        // Scrolling first makes the RecyclerView create a holder for the index, which the click
        // below needs.
        list.scrollToPosition(index);
        waitFor(() -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item).performClick();
        // Robolectric only records the started intent, so the viewer is built from it with setup.
        controller = Robolectric.buildActivity(SlideImageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        slide = controller.get();
        pager = slide.findViewById(R.id.image_slider);
    }

    /** The list of a main screen page, once the page has shown it. */
    private RecyclerView page(int index) {
        ViewPager pages = main.findViewById(R.id.viewpager);
        // The page's fragment view and its list adapter appear after the pager moves, so both are
        // waited for.
        pages.setCurrentItem(index);
        waitFor(() -> ((ViewPagerAdapter) pages.getAdapter()).getItem(index).getView() != null);
        RecyclerView list = ((ViewPagerAdapter) pages.getAdapter()).getItem(index).getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private int count(String id, String key) {
        try {
            // Wallpapers sit under a wallpapers array in the served JSON. Each call re-fetches so
            // polls see updated counters, and checked exceptions are rethrown unchecked.
            JsonArray wallpapers = fetch("wallpapers/Quadetra/com-quadetra-howtodrawtattoos").getAsJsonObject().getAsJsonArray("wallpapers");
            return item(wallpapers, "id", id).get(key).getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void click(int fab) {
        ((FloatingActionsMenu) slide.findViewById(R.id.right_labels)).expand();
        slide.findViewById(fab).performClick();
    }

    private byte[] served(String name) throws Exception {
        // Bytes of a file the stub server serves, by name, used as the expected content of saved
        // and shared images.
        return Files.readAllBytes(new File("stubs/server/files", name).toPath());
    }

    @Test
    public void pagesReportViewsAndFavouriteTogglesAndShows() {
        // Counts are read before opening so the increases can be checked.
        int views5 = count("5", "total_views"), views6 = count("6", "total_views");
        open(4);
        assertEquals(4, pager.getCurrentItem());
        // Opening at index 4 reports one view for wallpaper 5.
        waitFor(() -> count("5", "total_views") > views5);

        pager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the interstitial of this 3rd open is closed
        // Paging to index 5 must report exactly one view for wallpaper 6.
        waitFor(() -> count("6", "total_views") == views6 + 1);

        FloatingActionButton fav = slide.findViewById(R.id.fab_fav);
        DBHelper db = new DBHelper(slide);
        click(R.id.fab_fav);
        // The favourite is stored in the local database, and the button title switches to its
        // remove-favourite string.
        assertTrue(db.isFavorite("6"));
        assertEquals(slide.getString(R.string.floating_button_remove_favorite), fav.getTitle());
        // Page 4 of the main screen is the favourites list; it must hold only this wallpaper,
        // shown as Roses.
        RecyclerView favourites = page(4);
        assertEquals(1, favourites.getAdapter().getItemCount());
        waitFor(() -> findText(favourites, "Roses") != null);

        // A second click removes it again and restores the button title.
        click(R.id.fab_fav);
        assertFalse(db.isFavorite("6"));
        assertEquals(slide.getString(R.string.floating_button_favorite), fav.getTitle());
    }

    @Test
    public void likeSaveShareAndSetAsWallpaper() throws Exception {
        // Storage permissions are granted before opening so saving goes ahead without the
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int likes = count("5", "total_likes");
        open(4);
        byte[] image = served("Tribal Wolf.png");

        click(R.id.fab_like);
        // The like is sent in the background; the server's count must rise by exactly one.
        waitFor(() -> count("5", "total_likes") == likes + 1);

        click(R.id.fab_save);
        // The image is saved under its served name in the public Downloads folder, and its bytes
        // must match the served file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tribal Wolf.png");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

        click(R.id.fab_share);
        waitFor(() -> shadowOf(slide).peekNextStartedActivity() != null);
        // Share goes through a chooser wrapping ACTION_SEND.
        Intent chooser = shadowOf(slide).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read-URI grant lets the receiving app open the stream; reading that stream back must
        // give the served bytes.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(image, slide.getContentResolver().openInputStream(stream).readAllBytes());

        click(R.id.fab_setas);
        // Set-as applies the image as the system wallpaper; the bitmap is polled because it is set
        // in the background.
        waitFor(() -> shadowOf(WallpaperManager.getInstance(slide)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(slide)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(64, wallpaper.getWidth());
        assertEquals(96, wallpaper.getHeight());
    }

    @Test
    public void refusedPermissionSavesNothing() throws Exception {
        // Unlike the save test above, no permissions are granted, so saving goes through Dexter's
        // permission activity.
        open(4);
        click(R.id.fab_save);
        // The permission activity the viewer started is built here so a denial can be fed to it.
        DexterActivity dexter = startFrom(slide, DexterActivity.class);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> dexter.isFinishing());
        // Idling and sleeping give any background save time to run before checking that no file
        // appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tribal Wolf.png").exists());
    }

    @Test
    public void slideshowAndShakeMovePages() throws Exception {
        // A shadow accelerometer is added before the viewer opens so the viewer can register for
        // it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        open(0);
        // A short wait before the first shake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        // An x acceleration of 14 counts as a shake and moves from page 0 to 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{14, 0, 0}).build());
        assertEquals(1, pager.getCurrentItem());

        View slideshow = slide.findViewById(R.id.action_slideshow);
        MenuItem item = ((Toolbar) slide.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_slideshow);
        // Starting the slideshow shows a toast and swaps the menu icon to pause.
        slideshow.performClick();
        assertEquals("Start Slideshow", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_pause, shadowOf(item.getIcon()).getCreatedFromResId());
        waitFor(() -> pager.getCurrentItem() == 2);
        pager.setCurrentItem(14);
        // From index 14 the slideshow wraps around to index 0.
        waitFor(() -> pager.getCurrentItem() != 14);
        assertEquals(0, pager.getCurrentItem());
        slideshow.performClick();
        assertEquals("Stop Slideshow", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_arrow, shadowOf(item.getIcon()).getCreatedFromResId());
        // After stopping, 3.5 s of real time plus idling must leave the page unchanged.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // a shake that moves on from the last page keeps it, and its favourite
        pager.setCurrentItem(14);
        for (int shake = 0; shake < 2; shake++) {
            Thread.sleep(250);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{14, 0, 0}).build());
        }
        assertEquals(14, pager.getCurrentItem());
        click(R.id.fab_fav);
        assertTrue(new DBHelper(slide).isFavorite("15"));

        // leaving stops a running slideshow
        pager.setCurrentItem(0);
        slideshow.performClick();
        // Tearing the viewer down with the slideshow running must stop it, so waiting and idling
        // leave page 0.
        controller.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // Pointer count is half the coordinates, e.g. four floats give two pointers, with ids 0
        // and 1 at (x0, y0) and (x1, y1).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Builds the event with pressure and size 1 and no meta state, edge flags or source.
        return MotionEvent.obtain(down, at, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void doubleTap(View view, long t) {
        // Two taps 150 ms apart at the same point, each lifted 50 ms after it went down, form one
        // double tap.
        for (long at : new long[]{t, t + 150}) {
            view.dispatchTouchEvent(touch(at, at, MotionEvent.ACTION_DOWN, 100, 100));
            view.dispatchTouchEvent(touch(at, at + 50, MotionEvent.ACTION_UP, 100, 100));
        }
    }

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The matrix's x scale is the zoom level, since the image is scaled evenly.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void imageZoomsByDoubleTapAndPinch() {
        open(0);
        TouchImageView image = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // In the vertical pager the shown page is the child whose top equals the current
            // vertical scroll.
            if (pager.getChildAt(i).getTop() == pager.getScrollY()) {
                image = pager.getChildAt(i).findViewById(R.id.image);
            }
        }
        float fitted = scale(image);
        long t = SystemClock.uptimeMillis();
        doubleTap(image, t);
        // One double tap doubles the fitted scale, and a second one a second later returns to
        // fitted.
        assertEquals(2 * fitted, scale(image), 0.001);
        doubleTap(image, t + 1000);
        assertEquals(fitted, scale(image), 0.001);

        t += 2000;
        image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 60, 200));
        // The second finger goes down as pointer index 1, 200 px from the first.
        image.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200));
        image.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 40, 200, 280, 200));
        image.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_MOVE, 0, 200, 320, 200));
        // The expected factor is the finger distance after the second move over that after the
        // first: 320 - 0 = 320 over 280 - 40 = 240, so 4/3 of fitted. The pointer-down distance of
        // 200 does not count.
        assertEquals(fitted * 320 / 240, scale(image), 0.01);
    }
}

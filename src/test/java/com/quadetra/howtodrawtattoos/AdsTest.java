/*
 * Robolectric tests of when the app shows banner and interstitial ads, driven by Prefs values and
 * by ad ids read from the server's ads JSON. Each test checks ads by counting Log lines under the
 * MobileAds and InterstitialAd tags, by the activities a screen starts, and by what
 * banner_container holds. Removing a Prefs key and rebuilding a screen checks the path with no ad.
 * closeAd lets a second of main-looper time pass where a shown ad is expected to end.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.activity.CategoryActivity;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.RingtoneActivity;
import com.quadetra.howtodrawtattoos.activity.SlideImageActivity;
import com.quadetra.howtodrawtattoos.activity.SplashScreenActivity;
import com.quadetra.howtodrawtattoos.adapter.WallpaperViewHolder;
import com.quadetra.howtodrawtattoos.fragment.CategoryFragment;
import com.quadetra.howtodrawtattoos.fragment.HomeFragment;
import com.quadetra.howtodrawtattoos.fragment.VideoFragment;
import com.quadetra.howtodrawtattoos.utils.Constant;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class AdsTest extends AppTest {

    @Test
    public void splashShowsItsAdWhenAPublisherIdIsStoredAndOpensTheMainScreenAfterIt() throws Exception {
        startApp();
        // The expected ids come from this JSON's app_id, splash and interstitial fields rather
        // than being written into the test.
        JsonObject ads = fetch("ads/Quadetra/howtodrawtattoos").getAsJsonObject();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(1, logged("MobileAds", "initialized " + ads.get("app_id").getAsString()));
        waitFor(() -> logged("InterstitialAd", "shown " + ads.get("splash").getAsString()) == 1);
        // peek leaves the queue as it is. A null here means the splash has started nothing while
        // its ad shows.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        closeAd();
        assertEquals(MainActivity.class.getName(), opened(splash));

        // Without a publisher id no consent is asked and no ad tried: the main screen opens at once.
        Prefs.remove(Constant.ADMOB_PUBLISHER_ID);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opened(splash));
        // Still 1: the rebuilt splash showed no second ad.
        assertEquals(1, logged("InterstitialAd", "shown " + ads.get("splash").getAsString()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void eachScreenAddsABannerWhenABannerUnitIsStoredAndNoneWithout() {
        MainActivity main = startApp();
        waitFor(() -> banner(main) != null);

        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_ringtone));
        RingtoneActivity ringtone = startFrom(main, RingtoneActivity.class);
        // Runs posted main-thread work before the layout of both screens is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : new Activity[]{main, ringtone}) {
            // the pages end above the banner: a margin of its height in pixels
            ViewGroup.MarginLayoutParams pages = (ViewGroup.MarginLayoutParams) screen.findViewById(R.id.viewpager).getLayoutParams();
            assertEquals(AdSize.SMART_BANNER.getHeightInPixels(screen), pages.bottomMargin);
        }

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        RecyclerView categories = list(main, CategoryFragment.class);
        categories.getChildAt(0).findViewById(R.id.textview_see_more).performClick();
        CategoryActivity category = startFrom(main, CategoryActivity.class);

        RecyclerView wallpapers = category.findViewById(R.id.recycler_view);
        wallpaperTile(wallpapers).performClick();
        SlideImageActivity slide = startFrom(category, SlideImageActivity.class);

        Activity[] screens = {ringtone, category, slide};
        for (Activity screen : screens) {
            // The screen's class name is the failure message, so it names the screen that lacks a
            // banner.
            assertNotNull(screen.getClass().getSimpleName(), banner(screen));
        }
        Prefs.remove(Constant.Banner);
        for (Activity screen : screens) {
            // Rebuilt from the same intent, so only the missing Banner unit differs, and the
            // container must stay empty.
            Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
            assertEquals(0, ((ViewGroup) again.findViewById(R.id.banner_container)).getChildCount());
        }
    }

    @Test
    public void everyThirdOpenShowsTheLoadedInterstitialAndOpensItsTargetWhenTheAdCloses() throws Exception {
        // The interstitial unit as a second session has it, so the first list's ad loads whichever
        // server answer comes first.
        String unit = fetch("ads/Quadetra/howtodrawtattoos").getAsJsonObject().get("interstitial").getAsString();
        Prefs.putString(Constant.Interstitial, unit);
        MainActivity main = startApp();
        // AD_SHOW holds 3, matching the third open below, which is the first to show the ad.
        assertEquals(3, Prefs.getInt(Constant.AD_SHOW, 0));
        RecyclerView home = list(main, HomeFragment.class);
        View tile = wallpaperTile(home);
        list(main, VideoFragment.class); // its list asks for the shared interstitial too
        // Clicks start only once the shared interstitial has loaded.
        waitFor(() -> Constant.interstitialAd.isLoaded());

        // Opens 1 and 2 go straight to the viewer.
        for (int open = 1; open <= 2; open++) {
            tile.performClick();
            assertEquals(SlideImageActivity.class.getName(), opened(main));
        }
        // Kept so the check below can confirm that closing the ad replaces the shared instance.
        InterstitialAd shown = Constant.interstitialAd;
        tile.performClick();
        assertEquals(1, logged("InterstitialAd", "shown " + unit));
        // While the third open's ad shows, no activity has been started.
        assertNull(shadowOf(main).peekNextStartedActivity());
        closeAd();
        assertNotSame(shown, Constant.interstitialAd);
        // The replacement is already loaded when the ad has closed.
        assertTrue(Constant.interstitialAd.isLoaded());
        SlideImageActivity slide = startFrom(main, SlideImageActivity.class);

        // Page changes in the viewer count on: the 6th shows the next ad.
        waitFor(() -> Constant.interstitialAd.isLoaded());
        VerticalViewPager pages = slide.findViewById(R.id.image_slider);
        // Pages 1 to 3 make three changes, counted as 4 to 6 after the three opens.
        for (int page = 1; page <= 3; page++) {
            pages.setCurrentItem(page);
        }
        assertEquals(2, logged("InterstitialAd", "shown " + unit));

        // Without an interstitial unit the new requests fail, and the 9th open goes straight on.
        Prefs.remove(Constant.Interstitial);
        // The unit is removed before this close so that the reload which follows already has none.
        closeAd();
        // Numbered 7 to 9 because the count goes on from the page changes. Each of these opens the
        // viewer at once.
        for (int open = 7; open <= 9; open++) {
            tile.performClick();
            assertEquals(SlideImageActivity.class.getName(), opened(main));
        }
        // The count of shown ads stays at 2.
        assertEquals(2, logged("InterstitialAd", "shown " + unit));
    }

    private static void closeAd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, unlike the peek above, so each
        // call sees the next start. It returns null when none is left.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static long logged(String tag, String message) {
        // Counts log entries under the tag whose message equals the text exactly.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    private static AdView banner(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.banner_container);
        // null unless the container holds exactly one child and that child is an AdView.
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView
                ? (AdView) container.getChildAt(0) : null;
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                // Waits until the list has laid out at least one row.
                waitFor(() -> list.getChildCount() > 0);
                return list;
            }
        }
        // No fragment of that class is attached to the main activity.
        throw new AssertionError("no " + page.getSimpleName());
    }

    /**
     * The first wallpaper tile of a list that mixes videos among its wallpapers, scrolled to.
     */
    private static View wallpaperTile(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int first = 0;
        // Moves past rows whose view type is not 0. The wait below expects the row found to be a
        // wallpaper.
        while (list.getAdapter().getItemViewType(first) != 0) {
            first++;
        }
        // A final copy of first, which the loop changed, so that the lambda below can capture it.
        int position = first;
        list.scrollToPosition(position);
        // scrollToPosition takes effect on a later layout, so the holder may not exist at once.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) instanceof WallpaperViewHolder);
        // The click target is the item view inside the tile.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item);
    }
}

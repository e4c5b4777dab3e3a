/*
 * Tests the favourites page against the stub server. Ids stored through DBHelper show up after a
 * pull in the order they were added, with wallpapers and videos mixed, and sorting reorders them.
 * Ids the server does not list are left out, and removing a favourite from its row takes effect on
 * the next pull. A last test destroys screens while their loads may still be running. Row reading
 * and pulling come from CategoryTest.
 */
package com.quadetra.howtodrawtattoos;

import static com.quadetra.howtodrawtattoos.CategoryTest.list;
import static com.quadetra.howtodrawtattoos.CategoryTest.pull;
import static com.quadetra.howtodrawtattoos.CategoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.RingtoneActivity;
import com.quadetra.howtodrawtattoos.fragment.FavoriteFragment;
import com.quadetra.howtodrawtattoos.fragment.RingtoneFavoriteFragment;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tall screen keeps every favourite row attached, so rows sees them all.
 */
@Config(qualifiers = "h3000dp")
public class FavoriteTest extends AppTest {

    @Test
    public void favouritesAddedLaterShowAfterPullInOrderAddedAndSort() throws Exception {
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        // The wait lasts until the first load, with no favourites stored, has finished.
        waitFor(() -> list(main, FavoriteFragment.class) != null && !refresh(main).isRefreshing());
        View page = (View) refresh(main).getParent();
        RecyclerView list = list(main, FavoriteFragment.class);
        // An empty result shows not_found and hides the list as INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        // These favourites are stored after the page has loaded, so they can appear only after a
        // refresh.
        DBHelper db = new DBHelper(main);
        db.addToFav("3");
        db.addVideoToFav("qdTribal001");
        db.addToFav("8");
        pull(refresh(main));
        // kind, likes and views of wallpaper 3, the video and wallpaper 8, as the server lists them
        waitFor(() -> rows(list).equals("W7/560 V25/900 W66/150"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.not_found).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_sort_by_like);
        // By likes: 66 > 25 > 7.
        waitFor(() -> rows(list).equals("W66/150 V25/900 W7/560"));
        shadowOf(main).clickMenuItem(R.id.action_sort_by_view);
        // By views: 900 > 560 > 150.
        waitFor(() -> rows(list).equals("V25/900 W7/560 W66/150"));
    }

    @Test
    public void favouriteRemovedOnItsRowLeavesThePageAfterPull() throws Exception {
        // Stored before the app starts, so the first load already includes them.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.addVideoToFav("qdTribal001");
        // The server lists no wallpaper 999, and the expected rows show it is skipped.
        db.addToFav("999");
        db.addToFav("8");
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        waitFor(() -> list(main, FavoriteFragment.class) != null
                && rows(list(main, FavoriteFragment.class)).equals("V25/900 W66/150"));
        RecyclerView list = list(main, FavoriteFragment.class);

        // The button clears the database entry at once, but the row stays until the next pull.
        list.getChildAt(0).findViewById(R.id.btn_add_favorite).performClick();
        assertFalse(db.isFavoriteVideo("qdTribal001"));
        pull(refresh(main));
        waitFor(() -> rows(list).equals("W66/150"));
    }

    @Test
    public void leavingWhileTheListLoadsIsHarmless() throws Exception {
        startApp();
        // A second main screen is opened on the favourites page and destroyed right away, while
        // its load may still be pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(4);
        controller.pause().stop().destroy();
        // The ringtone screen's favourites page is pulled and then destroyed as well.
        ActivityController<RingtoneActivity> ringtones = Robolectric.buildActivity(RingtoneActivity.class).setup();
        for (android.support.v4.app.Fragment page : ringtones.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof RingtoneFavoriteFragment) {
                pull(page.getView().findViewById(R.id.swip_refresh));
            }
        }
        ringtones.pause().stop().destroy();
        // The main looper keeps running for 1.5 s, so late results reach the destroyed screens;
        // the test passes if nothing throws.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static SwipeRefreshLayout refresh(MainActivity main) {
        // The favourites list's direct parent is its SwipeRefreshLayout.
        return (SwipeRefreshLayout) list(main, FavoriteFragment.class).getParent();
    }
}

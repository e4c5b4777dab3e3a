/*
 * Tests the categories page of the main screen and the single-category screen against the stub
 * content server. The page's rows must match the server's categories, search must filter them by
 * name, and sorting must order each category's wallpapers. "See more" must open a category list
 * that mixes videos with wallpapers and can be sorted and refreshed. A second test adds a category
 * to the server's in-memory data through reflection, then searches on a fresh main screen whose
 * load fails. The static helpers read the shown rows back as names or "kind likes/views" strings,
 * so assertions compare plain text; FavoriteTest reuses them.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadetra.howtodrawtattoos.activity.CategoryActivity;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.fragment.CategoryFragment;
import com.quadetra.howtodrawtattoos.model.Category;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import stub.contentserver.ContentServer;

/**
 * The very tall screen lets each RecyclerView lay out every row at once, which names and rows rely
 * on because they read attached child views, not the adapter.
 */
@Config(qualifiers = "h3000dp")
public class CategoryTest extends AppTest {

    @Test
    public void categoriesSearchAndSeeMoreOpensSortableCategory() throws Exception {
        // startApp returns only after the splash screen has handed over and the ad settings are
        // stored.
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // list finds the fragment by type, so this waits until the categories page has created its
        // view and bound three rows.
        waitFor(() -> names(main).size() == 3);
        List<String> served = new ArrayList<>();
        // The expected names come straight from the server's categories endpoint over HTTP, in the
        // order it sends them.
        for (JsonElement c : fetch("categories/Quadetra/com-quadetra-howtodrawtattoos").getAsJsonArray()) {
            served.add(c.getAsJsonObject().get("category_name").getAsString());
        }
        assertEquals(served, names(main));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Right after startApp the toolbar menu may not hold the search item yet, so the test
        // waits for it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Lowercase "drag" still matches "Dragons", so the filter ignores case.
        search.setQuery("drag", false);
        waitFor(() -> names(main).equals(List.of("Dragons")));
        search.setQuery("", false);
        waitFor(() -> names(main).equals(served));
        // "O" matches two names in any case and leaves Tribal out.
        search.setQuery("O", false);
        waitFor(() -> names(main).equals(List.of("Roses", "Dragons")));
        // Dragons has no videos: no play mark on its middle preview, even on a reused row
        assertEquals(View.INVISIBLE, play(main, "Dragons"));
        assertEquals(View.VISIBLE, play(main, "Roses"));
        search.setQuery("", false);
        // All three rows must be back before the action view collapses, so the sorts below see the
        // full list.
        waitFor(() -> names(main).size() == 3);
        item.collapseActionView();

        // the sorts order each category's wallpapers, which its row shows
        shadowOf(main).clickMenuItem(R.id.action_sort_by_view);
        // assertDescending inspects the fragment's model list, not the views.
        assertDescending(main, Wallpaper::getTotalViews);
        shadowOf(main).clickMenuItem(R.id.action_sort_by_like);
        assertDescending(main, Wallpaper::getTotalLikes);
        // Sorting reorders wallpapers inside each category, but the category rows keep the
        // server's order.
        waitFor(() -> names(main).equals(served));

        ((View) findText(list(main, CategoryFragment.class), "Tribal").getParent()).findViewById(R.id.textview_see_more).performClick();
        CategoryActivity category = startFrom(main, CategoryActivity.class);
        RecyclerView list = category.findViewById(R.id.recycler_view);
        // Seven children means all 5 wallpapers and 2 videos are laid out.
        waitFor(() -> list.getChildCount() == 7);
        assertEquals("Tribal", category.getSupportActionBar().getTitle());
        assertTrue(((android.view.ViewGroup) category.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // 5 wallpapers, 2 videos: a video at every (5 / 2 - 1) = 1st slot while videos last
        assertEquals("VVWWWWW", kinds(list));

        // Builds the expected rows from the server's answer for this category, each encoded as
        // rows() encodes it, e.g. a wallpaper with 12 likes and 340 views becomes "W12/340".
        JsonObject tribal = fetch("category/Quadetra/com-quadetra-howtodrawtattoos/1").getAsJsonObject();
        List<String> all = new ArrayList<>();
        for (String key : new String[]{"wallpapers", "videos"}) {
            for (JsonElement e : tribal.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                // The first letter of the JSON key, upper-cased, gives "W" for wallpapers and "V"
                // for videos.
                all.add(key.substring(0, 1).toUpperCase() + o.get("total_likes").getAsString() + "/" + o.get("total_views").getAsString());
            }
        }
        // After a like sort, videos and wallpapers follow one common descending order of likes
        // instead of staying grouped by kind.
        shadowOf(category).clickMenuItem(R.id.action_sort_by_like);
        waitFor(() -> rows(list).equals(sorted(all, 0)));
        shadowOf(category).clickMenuItem(R.id.action_sort_by_view);
        waitFor(() -> rows(list).equals(sorted(all, 1)));

        // After the reload, the list shows the unsorted mix again, with the videos first.
        pull(category.findViewById(R.id.swip_refresh));
        waitFor(() -> kinds(list).equals("VVWWWWW"));
    }

    @Test
    public void shortCategoryShowsAndSearchBeforeALoadIsHarmless() throws Exception {
        // Reaches into the server's private data so this test can add a fourth category and its
        // wallpaper before the app first loads; AppTest builds a new server for every test.
        java.lang.reflect.Field field = ContentServer.class.getDeclaredField("data");
        field.setAccessible(true);
        JsonObject data = (JsonObject) field.get(server);
        // Unquoted keys and single quotes are accepted because Gson's JsonParser parses leniently.
        data.getAsJsonArray("categories").add(new JsonParser().parse("{cid: '4', category_name: 'Lettering'}"));
        // Lettering gets a single wallpaper, so its row must render with fewer previews than the
        // others.
        data.getAsJsonArray("wallpapers").add(new JsonParser().parse("{id: '16', cid: '4', wallpaper_image: 'files/rose-1.png', wallpaper_image_thumb: 'files/rose-1-thumb.png', total_likes: '1', total_views: '2'}"));
        MainActivity main = startApp();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitFor(() -> names(main).contains("Lettering"));

        // With the server down, the new MainActivity's category load fails and its list stays
        // empty.
        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) offline.findViewById(R.id.viewpager)).setCurrentItem(3);
        Toolbar toolbar = offline.findViewById(R.id.toolbar);
        // The wait continues until the search item exists and the list's SwipeRefreshLayout is no
        // longer refreshing.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null
                && !((SwipeRefreshLayout) list(offline, CategoryFragment.class).getParent()).isRefreshing());
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("drag", false);
        // Searching a list that never loaded must give no rows rather than throw.
        assertTrue(names(offline).isEmpty());
    }

    /**
     * For every CategoryFragment, reads the private itemList by reflection and checks that each
     * category's chosen count, parsed as an integer, never rises along its wallpapers; counts 9,
     * 4, 4 pass, while 4, 9 fails.
     */
    @SuppressWarnings("unchecked")
    static void assertDescending(MainActivity main, Function<Wallpaper, String> count) throws Exception {
        java.lang.reflect.Field field = CategoryFragment.class.getDeclaredField("itemList");
        field.setAccessible(true);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment) {
                for (Category category : (List<Category>) field.get(f)) {
                    List<Integer> counts = category.getWallpapers().stream().map(w -> Integer.valueOf(count.apply(w))).collect(Collectors.toList());
                    List<Integer> descending = new ArrayList<>(counts);
                    descending.sort(Collections.reverseOrder());
                    assertEquals(descending, counts);
                }
            }
        }
    }

    @Test
    public void videosAreSpreadEvenlyAmongWallpapers() {
        // With 10 wallpapers and 2 videos the stride is 10 / 2 - 1 = 4, so the videos sit at 0 and
        // 4; 12 and 3 give 0, 3 and 6. With more videos than wallpapers, all videos come first.
        // With no videos, the list is unchanged.
        assertEquals("VWWWVWWWWWWW", spread(10, 2));
        assertEquals("VWWVWWVWWWWWWWW", spread(12, 3));
        assertEquals("VVVWW", spread(2, 3));
        assertEquals("WWW", spread(3, 0));
    }

    /**
     * Runs CategoryActivity.insertVideos on placeholder wallpapers and encodes the result as one
     * letter per item.
     */
    static String spread(int wallpapers, int videos) {
        List<Object> items = new ArrayList<>(Collections.nCopies(wallpapers, "W"));
        List<Video> list = new ArrayList<>();
        for (int i = 0; i < videos; i++) {
            list.add(new Video());
        }
        CategoryActivity.insertVideos(items, list);
        return items.stream().map(o -> o instanceof Video ? "V" : "W").collect(Collectors.joining());
    }

    /**
     * Takes the likes (field 0) or views (field 1) after the kind letter and joins the rows in
     * descending order; the stream sort is stable, so tied rows keep their input order.
     */
    static String sorted(List<String> rows, int field) {
        ToIntFunction<String> count = r -> Integer.parseInt(r.substring(1).split("/")[field]);
        return rows.stream().sorted(Comparator.comparingInt(count).reversed()).collect(Collectors.joining(" "));
    }

    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(main, CategoryFragment.class);
        // If the fragment has no view yet, list is null and the result is an empty list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_category_name)).getText().toString());
        }
        return names;
    }

    static int play(MainActivity main, String name) {
        // Two parents up from the name TextView is the row that holds the play mark.
        return ((View) findText(list(main, CategoryFragment.class), name).getParent().getParent()).findViewById(R.id.imageview_play).getVisibility();
    }

    /**
     * Returns the list of the first fragment of that type that has a view, or null before one
     * exists.
     */
    static RecyclerView list(MainActivity main, Class<?> page) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** Each row of a wallpaper/video list as kind, likes and views, e.g. "W12/340 V25/900". */
    static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only video rows carry a title view, which is how the kind letter is chosen.
            s.append(row.findViewById(R.id.textview_title) != null ? " V" : " W")
                    .append(((TextView) row.findViewById(R.id.textview_total_like)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.textview_total_view)).getText());
        }
        return s.toString().trim();
    }

    static String kinds(RecyclerView list) {
        // Drops the digits, slashes and spaces, leaving only the kind letters, e.g. "V25/900
        // W7/560" becomes "VW".
        return rows(list).replaceAll("[^VW]", "");
    }

    /** The end of a pull: the layout calls the listener the app gave it. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, as after a real gesture, so callers can wait for the app to
        // clear it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}

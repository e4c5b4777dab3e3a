/*
 * Tests the first three pages of the main pager against the stub data: home (mixed), videos and
 * pictures. Likes, views and favourites are checked both in the rows and in the server's counts
 * fetched afterwards. A stopped server or empty lists must show not_found. The private helpers
 * switch pages, wait for a given row count, and scroll a row into a view holder before it is used.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.SlideImageActivity;
import com.quadetra.howtodrawtattoos.activity.VideoPlayerActivity;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import stub.contentserver.ContentServer;

public class HomeVideosPicturesTest extends AppTest {
    /**
     * The path segment the server's list endpoints expect after their name.
     */
    private static final String APP = "Quadetra/com-quadetra-howtodrawtattoos";

    @Test
    public void homeMixesVideosAmongWallpapersAndOpensViewerAndPlayer() {
        MainActivity main = startApp();
        // Home shows all 15 wallpapers and 5 videos as 20 adapter items.
        RecyclerView list = rows(main, 0, 20);
        // 15 wallpapers and 5 videos, a video every second row from the top
        for (int i = 0; i < 20; i++) {
            // View type 1 is a video and 0 a wallpaper, so the videos are at positions 0, 2, 4, 6
            // and 8.
            assertEquals(i % 2 == 0 && i < 10 ? 1 : 0, list.getAdapter().getItemViewType(i));
        }
        assertNotNull(findText(row(list, 0), "How to draw a tribal armband"));

        // Position 2 is the second video.
        row(list, 2).findViewById(R.id.imageview_thumbnail).performClick();
        VideoPlayerActivity player = startFrom(main, VideoPlayerActivity.class);
        assertEquals("qdTribal002", player.getIntent().getStringExtra(Constant.STR_YOUTUBE_VIDEO_ID));

        // Position 3 is the second wallpaper, since positions 1 and 3 hold wallpapers 0 and 1; the
        // viewer therefore opens at index 1 of the 15 wallpapers, skipping the videos.
        row(list, 3).findViewById(R.id.item).performClick();
        SlideImageActivity slide = startFrom(main, SlideImageActivity.class);
        assertEquals(15, MyApp.wallpaperList.getWallpaperItems().size());
        assertEquals(1, ((VerticalViewPager) slide.findViewById(R.id.image_slider)).getCurrentItem());
        assertEquals("2", MyApp.wallpaperList.getWallpaperItems().get(1).getId());
    }

    @Test
    public void videosPageLikesFavouritesAndPlays() {
        MainActivity main = startApp();
        RecyclerView list = rows(main, 1, 5);
        View row = row(list, 0);
        assertNotNull(findText(row, "How to draw a tribal armband"));

        row.findViewById(R.id.btn_like).performClick();
        // "Thank you" appears once the like has been handled.
        waitFor(() -> findText(row, "Thank you") != null);
        // The server's count went from 25 to 26.
        assertEquals("26", video("qdTribal001").get("total_likes").getAsString());

        DBHelper db = new DBHelper(main);
        // Tapping "Favorite" stores the video and relabels the button "Remove Favorite"; tapping
        // again undoes both.
        findText(row, "Favorite").performClick();
        assertTrue(db.isFavoriteVideo("qdTribal001"));
        findText(row, "Remove Favorite").performClick();
        assertFalse(db.isFavoriteVideo("qdTribal001"));
        assertNotNull(findText(row, "Favorite"));

        row.findViewById(R.id.imageview_thumbnail).performClick();
        VideoPlayerActivity player = startFrom(main, VideoPlayerActivity.class);
        waitFor(() -> findText(player.findViewById(R.id.youtube_view), "Playing qdTribal001") != null);
        // Opening the player raises the server's view count from 900 to 901.
        waitFor(() -> video("qdTribal001").get("total_views").getAsString().equals("901"));

        // scrolled on, the liked row is bound again to another video, which it can like
        for (int position = 1; position < 4; position++) {
            row(list, position);
        }
        View again = row(list, 4);
        // The same View object coming back at position 4 proves the row was recycled.
        assertSame(row, again);
        again.findViewById(R.id.btn_like).performClick();
        waitFor(() -> findText(again, "Thank you") != null);
        // The recycled row likes the new video: 5 becomes 6.
        assertEquals("6", video("qdRoses0003").get("total_likes").getAsString());
    }

    @Test
    public void searchFiltersVideosByTitleAndClearingShowsAll() {
        MainActivity main = startApp();
        RecyclerView list = rows(main, 1, 5);
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();

        // Upper-case "ROSE" matches three titles, so the match ignores case.
        field.setQuery("ROSE", false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        field.setQuery("zebra", false);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        field.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void picturesPageOpensViewerAtTappedWallpaper() {
        MainActivity main = startApp();
        RecyclerView list = rows(main, 2, 15);
        // Pictures uses a grid, but its positions still match wallpaper indexes because it shows
        // no videos.
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        row(list, 5).findViewById(R.id.item).performClick();
        SlideImageActivity slide = startFrom(main, SlideImageActivity.class);
        // Position 5 opens the viewer at index 5, the wallpaper with id 6.
        assertEquals(5, ((VerticalViewPager) slide.findViewById(R.id.image_slider)).getCurrentItem());
        assertEquals("6", MyApp.wallpaperList.getWallpaperItems().get(5).getId());
    }

    @Test
    public void failedLoadAndRefreshShowNotFound() {
        MainActivity main = startApp();
        rows(main, 0, 20);
        // Once the server is down, both the home refresh and the pictures page's first load must
        // fail.
        server.stop();
        View home = page(main, 0);
        // Calls the listener the app registered, like CategoryTest.pull but without turning the
        // spinner on.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.findViewById(R.id.swip_refresh), "mListener").onRefresh();
        waitFor(() -> notFound(home));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.recycler_view).getVisibility());
        View pictures = page(main, 2);
        waitFor(() -> notFound(pictures));
    }

    @Test
    public void emptyListsShowNotFound() throws Exception {
        // Copies the stub catalogue with wallpapers, videos and categories emptied into
        // target/empty-server.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("wallpapers", new JsonArray());
        data.add("videos", new JsonArray());
        data.add("categories", new JsonArray());
        File dir = new File("target/empty-server");
        dir.mkdirs();
        Files.write(new File(dir, "catalogue.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The replacement server must listen on the same port, because the app's server_url is
        // fixed; AppTest's @After stops it.
        int port = android.net.Uri.parse(server.baseUrl()).getPort();
        server.stop();
        server = new ContentServer(port, dir);
        server.start();

        MainActivity main = startApp();
        for (int i = 0; i < 3; i++) {
            View page = page(main, i);
            waitFor(() -> notFound(page));
        }
    }

    private View page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        // getItem gives the page's fragment, whose view exists only once the pager has created it.
        waitFor(() -> ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The list of the page, once it shows the given number of rows. */
    private RecyclerView rows(MainActivity main, int index, int count) {
        RecyclerView list = page(main, index).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // A row gets a view holder only after it has been scrolled into the laid-out range.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean notFound(View page) {
        return page.findViewById(R.id.not_found).getVisibility() == View.VISIBLE;
    }

    /**
     * Fetches fresh counts on each call; checked exceptions are wrapped so the method can run
     * inside waitFor lambdas.
     */
    private JsonObject video(String id) {
        try {
            return item(fetch("videos/" + APP).getAsJsonArray(), "youtube_id", id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

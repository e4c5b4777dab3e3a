/*
 * Opens the GIF page from the navigation drawer and checks that its grid holds as many items as
 * the server's gifs endpoint returns. Tapping the third GIF must open the GIF slider at that same
 * position, with MyApp.gifList holding the server's GIFs in order.
 */
package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.SlideGifActivity;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;

import org.junit.Test;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class GifTest extends AppTest {

    @Test
    public void gridShowsServersGifsAndTapOpensPagerAtThatGif() throws Exception {
        MainActivity main = startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gif, 0);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(7, pager.getCurrentItem());
        RecyclerView grid = ((ViewPagerAdapter) pager.getAdapter()).getItem(7).getView().findViewById(R.id.recycler_view);
        JsonArray gifs = fetch("gifs/Quadetra/com-quadetra-howtodrawtattoos").getAsJsonArray();
        // A view holder at position 2 exists only once the grid has bound at least three items.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(gifs.size(), grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        SlideGifActivity slide = startFrom(main, SlideGifActivity.class);
        VerticalViewPager slider = slide.findViewById(R.id.image_slider);
        assertEquals(gifs.size(), slider.getAdapter().getCount());
        assertEquals(2, slider.getCurrentItem());
        // The slider reads from MyApp.gifList, whose order matches the server's.
        assertEquals(gifs.get(2).getAsJsonObject().get("url").getAsString(), MyApp.gifList.get(2).getUrl());
    }
}

/*
 * Lists the server's wallpapers in a two-column grid, using ListPageFragment's fetch, refresh and
 * empty-state handling.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadetra.howtodrawtattoos.adapter.WallpaperAdapter;
import com.quadetra.howtodrawtattoos.model.WallpaperList;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The server's wallpapers in two columns; a tap opens the slide viewer.
 */
public class PictureFragment extends ListPageFragment<WallpaperList> {

    @Override
    Call<WallpaperList> call(String publisher, String app) {
        return Injector.wallpaperService().getWallpaper(publisher, app);
    }

    @Override
    RecyclerView.Adapter adapter(WallpaperList body) {
        // WallpaperAdapter takes a list of mixed items, which HomeFragment fills with videos too.
        // Here the wallpapers are copied into a list of Object and nothing else is added.
        return new WallpaperAdapter(getContext(), new ArrayList<Object>(body.getWallpaperItems()));
    }

    @Override
    RecyclerView.LayoutManager layoutManager() {
        // The 2 is the number of columns.
        return new GridLayoutManager(getContext(), 2);
    }
}

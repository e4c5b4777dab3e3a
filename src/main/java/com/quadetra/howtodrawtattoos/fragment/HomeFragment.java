/*
 * Fetches the wallpapers, then chains a second request for the videos. It shows both in one
 * WallpaperAdapter, with the videos placed among the wallpapers by CategoryActivity.insertVideos.
 * Because onResponse is overridden, the base adapter() is never used here. A missing wallpaper
 * body or a failed video request shows the not-found image.
 */
package com.quadetra.howtodrawtattoos.fragment;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.activity.CategoryActivity;
import com.quadetra.howtodrawtattoos.adapter.WallpaperAdapter;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.WallpaperList;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's wallpapers with its videos spread among them, as a category screen mixes its own.
 */
public class HomeFragment extends ListPageFragment<WallpaperList> {

    @Override
    Call<WallpaperList> call(String publisher, String app) {
        return Injector.wallpaperService().getWallpaper(publisher, app);
    }

    /**
     * Fetches the videos once the wallpapers have arrived, then shows both.
     */
    @Override
    public void onResponse(Call<WallpaperList> call, Response<WallpaperList> response) {
        final WallpaperList wallpapers = response.body();
        // The fragment may have been detached while the request ran. show(null) itself does
        // nothing once the view is gone.
        if (wallpapers == null || getActivity() == null) {
            show(null);
            return;
        }
        // The app segment is built as in ListPageFragment.getData: the package name with dots
        // turned into dashes, so a.b.c becomes a-b-c.
        Injector.videoService().getVideo(getResources().getString(R.string.publisher_name),
                getActivity().getPackageName().replace('.', '-')).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                // The items are copied into a new list, so inserting videos leaves the received
                // WallpaperList unchanged.
                List<Object> itemList = new ArrayList<Object>(wallpapers.getWallpaperItems());
                // A null video body still shows the wallpapers on their own.
                if (response.body() != null) {
                    CategoryActivity.insertVideos(itemList, response.body());
                }
                show(new WallpaperAdapter(getContext(), itemList));
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                // A failed video request hides even the wallpapers that arrived, because the base
                // onFailure shows the not-found image.
                HomeFragment.this.onFailure(null, t);
            }
        });
    }
}

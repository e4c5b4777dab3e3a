/*
 * Lists the server's videos and filters them from the search field. The menu is switched on in
 * onCreate, and adapter() hands the adapter's filter to the field that ListPageFragment's search
 * listener uses.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.quadetra.howtodrawtattoos.adapter.VideoAdapter;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.List;

import retrofit2.Call;

/**
 * The server's videos, searchable by title.
 */
public class VideoFragment extends ListPageFragment<List<Video>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This makes ListPageFragment add the search field.
        setHasOptionsMenu(true);
    }

    @Override
    Call<List<Video>> call(String publisher, String app) {
        return Injector.videoService().getVideo(publisher, app);
    }

    @Override
    RecyclerView.Adapter adapter(List<Video> body) {
        VideoAdapter adapter = new VideoAdapter(getContext(), body);
        // A new fetch replaces the filter with that of the new adapter.
        filter = adapter.getFilter();
        return adapter;
    }
}

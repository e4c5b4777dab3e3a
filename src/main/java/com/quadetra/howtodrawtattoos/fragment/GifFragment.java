/*
 * Lists the server's GIFs in a two-column grid. ListPageFragment does the fetching, refreshing and
 * empty-state handling; this class supplies only the request, the adapter and the layout.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadetra.howtodrawtattoos.adapter.GifAdapter;
import com.quadetra.howtodrawtattoos.model.Gif;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.List;

import retrofit2.Call;

/**
 * The server's GIFs in a grid; a tap opens the GIF pager.
 */
public class GifFragment extends ListPageFragment<List<Gif>> {

    @Override
    Call<List<Gif>> call(String publisher, String app) {
        // Publisher and app come from ListPageFragment.getData.
        return Injector.gifService().getGif(publisher, app);
    }

    @Override
    RecyclerView.Adapter adapter(List<Gif> body) {
        return new GifAdapter(getContext(), body);
    }

    @Override
    RecyclerView.LayoutManager layoutManager() {
        // The 2 is the number of columns.
        return new GridLayoutManager(getContext(), 2);
    }
}

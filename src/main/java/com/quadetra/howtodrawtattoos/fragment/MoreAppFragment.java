/*
 * Lists the publisher's other apps and filters them from the search field. setHasOptionsMenu(true)
 * makes ListPageFragment add that field. adapter() stores the adapter's filter in the shared field
 * that the field's text changes go to.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.quadetra.howtodrawtattoos.adapter.MoreAppAdapter;
import com.quadetra.howtodrawtattoos.model.MoreApp;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.List;

import retrofit2.Call;

/**
 * The publisher's other apps, searchable by title; a tap opens the store page.
 */
public class MoreAppFragment extends ListPageFragment<List<MoreApp>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no search field appears.
        setHasOptionsMenu(true);
    }

    @Override
    Call<List<MoreApp>> call(String publisher, String app) {
        // Only the publisher is sent. The app argument is ignored, so every app gets the same
        // list.
        return Injector.moreAppService().getApps(publisher);
    }

    @Override
    RecyclerView.Adapter adapter(List<MoreApp> body) {
        MoreAppAdapter adapter = new MoreAppAdapter(getContext(), body);
        // This must be set before the user types, or the search does nothing.
        filter = adapter.getFilter();
        return adapter;
    }
}

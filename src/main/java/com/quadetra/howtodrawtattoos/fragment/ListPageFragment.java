package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import com.quadetra.howtodrawtattoos.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A page that lists what one server call returns, in the manner of CategoryFragment: fragment_list,
 * pull to refresh, and the not-found image when the call fails or brings nothing. A page that calls
 * setHasOptionsMenu(true) gets a search field that runs the filter its adapter handed over.
 */
public abstract class ListPageFragment<T> extends Fragment implements Callback<T> {

    RecyclerView recyclerView;
    ImageView imgNotFound;
    SwipeRefreshLayout swipeRefreshLayout;
    Filter filter;

    /**
     * The server call of this page, for this publisher and app.
     */
    abstract Call<T> call(String publisher, String app);

    /**
     * The adapter over a non-null answer; null or an empty adapter shows the not-found image.
     */
    RecyclerView.Adapter adapter(T body) {
        return null;
    }

    RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        imgNotFound = view.findViewById(R.id.not_found);
        swipeRefreshLayout = view.findViewById(R.id.swip_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        swipeRefreshLayout.setRefreshing(true);
        getData();
        return view;
    }

    void getData() {
        call(getResources().getString(R.string.publisher_name),
                getActivity().getPackageName().replace('.', '-')).enqueue(this);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The page may have been left while the request was in flight.
        if (getActivity() == null) {
            return;
        }
        show(response.body() == null ? null : adapter(response.body()));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        t.printStackTrace();
        show(null);
    }

    void show(RecyclerView.Adapter adapter) {
        if (getView() == null) {
            return;
        }
        if (adapter == null || adapter.getItemCount() == 0) {
            imgNotFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            imgNotFound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(layoutManager());
            recyclerView.setAdapter(adapter);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (filter != null) {
                    filter.filter(newText);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}

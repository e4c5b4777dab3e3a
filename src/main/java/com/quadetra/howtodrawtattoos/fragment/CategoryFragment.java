/*
 * Shows the categories fetched from the wallpaper service, one row per category. The screen offers
 * pull-to-refresh, a search box that filters through the adapter, and menu actions that reorder
 * each category's wallpapers by likes or views. getData fills itemList asynchronously, and
 * initRecyclerView builds a fresh CategoryAdapter over it. The sort actions and the search
 * listener both work on that shared list and adapter. A response with no categories, or a failed
 * request, swaps the list for the not-found image.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.CategoryAdapter;
import com.quadetra.howtodrawtattoos.model.Category;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    ImageView imgNotFound;
    SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager layoutManager;

    /**
     * Each successful response replaces this list outright, so the adapter must be rebuilt to show
     * new data. It starts empty, so sorting before the first load touches nothing.
     */
    List<Category> itemList=new ArrayList<>();
    private SearchView searchView;
    /**
     * Stays null until a non-empty load calls initRecyclerView; the search listener checks for
     * this.
     */
    private CategoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        imgNotFound = view.findViewById(R.id.not_found);
        swipeRefreshLayout = view.findViewById(R.id.swip_refresh);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                }
        );

        // Shows the spinner during the first load as well; each callback of getData turns it off
        // again.
        swipeRefreshLayout.setRefreshing(true);

        getData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.categories_menu,menu);
        // COLLAPSE_ACTION_VIEW lets the search item expand into its SearchView and collapse back,
        // and the query listener detects that state through isIconified.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_sort_by_like){
            // These sorts reorder the wallpapers of each category in itemList, whose rows are then
            // rebuilt to show them in that order.
            for (Category category : itemList) {
                Collections.sort(category.getWallpapers(), new Comparator<Wallpaper>() {
                    @Override
                    public int compare(Wallpaper o1, Wallpaper o2) {
                        // Sorts in descending order. Integer.valueOf parses the string counts, so
                        // a wallpaper with 40 likes goes ahead of one with 7.
                        return Integer.valueOf(o2.getTotalLikes()).compareTo(Integer.valueOf(o1.getTotalLikes()));
                    }
                });
            }

            // A new adapter is built over the same list so the rows show the new order.
            initRecyclerView();
        }else if (id == R.id.action_sort_by_view) {

            for (Category category : itemList) {
                Collections.sort(category.getWallpapers(), new Comparator<Wallpaper>() {
                    @Override
                    public int compare(Wallpaper o1, Wallpaper o2) {
                        return Integer.valueOf(o2.getTotalViews()).compareTo(Integer.valueOf(o1.getTotalViews()));
                    }
                });
            }

            initRecyclerView();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData() {
        Call<List<Category>> call = Injector.wallpaperService().getCategory(getResources().getString(R.string.publisher_name),
                getActivity().getPackageName().replace('.','-'));
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                // Retrofit gives a null body for an unsuccessful HTTP response, and that null is
                // counted here as zero categories.
                itemList = response.body();
                int itemCount = itemList != null ? itemList.size() : 0;
                if (itemCount <= 0) {
                    imgNotFound.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    imgNotFound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    initRecyclerView();
                }

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                t.printStackTrace();
                imgNotFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void initRecyclerView() {
        // setHasFixedSize tells RecyclerView that changes in its content do not alter its own
        // size.
        recyclerView.setHasFixedSize(true);
        // Each call installs a new layout manager and a new adapter, replacing the previous ones.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CategoryAdapter(getContext(), itemList);
        recyclerView.setAdapter(adapter);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // When the search view collapses the full adapter is put back; otherwise the typed
            // text is passed to the adapter's filter. Before a load has listed categories there is
            // no adapter and nothing to filter.
            if (adapter == null) {
                return true;
            }
            if (searchView.isIconified())
            {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happens as the text changes.
            return false;
        }
    };

}

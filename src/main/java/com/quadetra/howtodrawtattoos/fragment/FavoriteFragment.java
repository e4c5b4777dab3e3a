/*
 * Lists the user's favorites, mixing wallpapers and videos, by matching the ids saved in the local
 * DBHelper store against the full catalogues fetched from the wallpaper and video services.
 * Loading runs as a chain: getData fetches wallpapers, its response calls getVideos, and the video
 * response calls prepareData. prepareData matches the favorites and rebuilds the adapter through
 * initRecyclerView. Sorting by likes or views reorders the combined itemList in place.
 * Pull-to-refresh reruns the whole chain, and the spinner stops when prepareData finishes or when
 * either request fails.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.WallpaperAdapter;
import com.quadetra.howtodrawtattoos.model.Favorite;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.model.WallpaperList;
import com.quadetra.howtodrawtattoos.utils.DBHelper;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteFragment extends Fragment {

    RecyclerView recyclerView;
    ImageView imgNotFound;
    SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager layoutManager;
    /**
     * Holds Wallpaper and Video objects side by side, in favorite order, and is rebuilt on every
     * prepareData run.
     */
    List<Object> itemList=new ArrayList<>();
    /**
     * This list and videoList hold the last fetched catalogues; a null response body leaves their
     * previous contents in place.
     */
    List<Wallpaper> wallpaperList=new ArrayList<>();
    List<Video> videoList=new ArrayList<>();

    /**
     * Created in onCreateView before the first load, because prepareData reads the favorites from
     * it.
     */
    DBHelper dbHelper;
    private WallpaperAdapter adapter;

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
        setHasOptionsMenu(true);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                }
        );

        swipeRefreshLayout.setRefreshing(true);

        dbHelper = new DBHelper(getContext());
        getData();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_sort_by_like){
            // An object that is neither a Wallpaper nor a Video counts as 0, so it sinks to the
            // end. Counts are parsed with Integer.parseInt, which throws NumberFormatException for
            // text that is not a decimal integer.
            Collections.sort(itemList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    int firstCount, secondCount;
                    if (o1 instanceof Wallpaper){
                        firstCount = Integer.parseInt(((Wallpaper)o1).getTotalLikes());
                    }else if (o1 instanceof Video){
                        firstCount = Integer.parseInt(((Video)o1).getTotalLikes());
                    }else {
                        firstCount = 0;
                    }
                    if (o2 instanceof Wallpaper){
                        secondCount = Integer.parseInt(((Wallpaper)o2).getTotalLikes());
                    }else if (o2 instanceof Video){
                        secondCount = Integer.parseInt(((Video)o2).getTotalLikes());
                    }else {
                        secondCount = 0;
                    }
                    // Descending: secondCount is compared against firstCount, so 12 likes sorts
                    // ahead of 5.
                    return Integer.valueOf(secondCount).compareTo(Integer.valueOf(firstCount));
                }
            });

            initRecyclerView();
        }else if (id == R.id.action_sort_by_view) {

            Collections.sort(itemList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    int firstCount, secondCount;
                    if (o1 instanceof Wallpaper){
                        firstCount = Integer.parseInt(((Wallpaper)o1).getTotalViews());
                    }else if (o1 instanceof Video){
                        firstCount = Integer.parseInt(((Video)o1).getTotalViews());
                    }else {
                        firstCount = 0;
                    }
                    if (o2 instanceof Wallpaper){
                        secondCount = Integer.parseInt(((Wallpaper)o2).getTotalViews());
                    }else if (o2 instanceof Video){
                        secondCount = Integer.parseInt(((Video)o2).getTotalViews());
                    }else {
                        secondCount = 0;
                    }
                    // Integer.compare with the arguments swapped gives the same descending order
                    // as the likes sort.
                    return Integer.compare(secondCount, firstCount);
                }
            });


            initRecyclerView();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData() {
        Call<WallpaperList> call = Injector.wallpaperService().getWallpaper(getResources().getString(R.string.publisher_name),
                getActivity().getPackageName().replace('.','-'));
        call.enqueue(new Callback<WallpaperList>() {
            @Override
            public void onResponse(Call<WallpaperList> call, Response<WallpaperList> response) {
                // The screen may have been left while the request was in flight.
                if (getActivity() == null)
                    return;

                if (response.body() != null)
                    wallpaperList = response.body().getWallpaperItems();

                // Chained even when the body was null, in which case the previous wallpaper list
                // is kept and matching still runs.
                getVideos();

            }

            @Override
            public void onFailure(Call<WallpaperList> call, Throwable t) {
                // A failed request hides the list and stops the spinner, but leaves itemList and
                // the adapter as they were. A wallpaper failure also means getVideos and
                // prepareData never run.
                t.printStackTrace();
                imgNotFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    public void getVideos() {
        Call<List<Video>> call = Injector.videoService().getVideo(getResources().getString(R.string.publisher_name),
                getActivity().getPackageName().replace('.','-'));
        call.enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                if (getActivity() == null)
                    return;

                // A null video body keeps the previous video list; prepareData still runs, so the
                // refresh spinner stops.
                if (response.body() != null){
                    videoList = response.body();
                }
                prepareData();

            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                t.printStackTrace();
                imgNotFound.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void prepareData() {

        // A fresh list, so the adapter built earlier keeps showing its old data until
        // initRecyclerView replaces it.
        itemList = new ArrayList<>();

        List<Favorite> favorites = dbHelper.getFavorite();
        // A favorite with a video id is matched against video YouTube ids, and any other favorite
        // against wallpaper ids. Every match is added, so an id that appears twice in a catalogue
        // adds two rows, and a favorite with no match adds none. For example, favorites [video v1,
        // wallpaper 7] that are both present give [v1, 7].
        for (Favorite favorite : favorites){
            if (favorite.getVideo_id() != null){
                for (Video video : videoList){
                    if (video.getYoutubeID().equals(favorite.getVideo_id())){
                        itemList.add(video);
                    }
                }
            }else {
                for (Wallpaper wallpaper : wallpaperList){
                    if (wallpaper.getId().equals(favorite.getWallpaper_id())){
                        itemList.add(wallpaper);
                    }
                }
            }
        }

        // An empty result shows the not-found image; a later non-empty one shows the list again.
        if (itemList.size() <= 0){
            imgNotFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);

        } else {
            imgNotFound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Runs even for an empty result, so the spinner stops and the old adapter is replaced.
        initRecyclerView();
    }

    public void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new WallpaperAdapter(getContext(), itemList);
        recyclerView.setAdapter(adapter);
        // A successful load chain stops the refresh spinner here.
        swipeRefreshLayout.setRefreshing(false);
    }

}

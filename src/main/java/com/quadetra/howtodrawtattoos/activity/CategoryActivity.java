/*
 * Shows one category's wallpapers and videos in a vertical list, with pull-to-refresh, two sort
 * menu actions and an optional banner ad. The screen is built in onCreate, which reads the
 * category id and name from the launching intent and then starts the asynchronous fetch in
 * getData. When the fetch succeeds, prepareData merges videos in among the wallpapers in itemList,
 * and initRecyclerView binds that list. The sort actions reorder the same itemList in place and
 * rebind it. All views are found in onCreate, before any callback touches them.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.WallpaperAdapter;
import com.quadetra.howtodrawtattoos.model.Category;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.Helper;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {
    private AdView adView;
    private WallpaperAdapter adapter;
    private RelativeLayout bannerContainer;
    Category category;
    ImageView imgNotFound;
    /**
     * The list the adapter shows. prepareData replaces it with a new list, while the sort actions
     * reorder it in place.
     */
    List<Object> itemList = new ArrayList<>();
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays empty until onCreate reads it from the intent. getData sends it with every request.
     */
    private String categoryID = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_category);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.imgNotFound = findViewById(R.id.not_found);
        this.swipeRefreshLayout = findViewById(R.id.swip_refresh);
        this.bannerContainer = findViewById(R.id.banner_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lay out behind the status bar and push the toolbar below it
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The toolbar gets full width and wrap-content height, with a top margin equal to the
            // status bar height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, Helper.getStatusBarHeight(this), 0, 0);
            toolbar.setLayoutParams(layoutParams);
        }
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CategoryActivity.this.getData();
            }
        });
        // The spinner is turned on before the first load. Both callbacks in getData turn it off
        // again.
        this.swipeRefreshLayout.setRefreshing(true);
        // This must be set before getData runs, because the request is built from it.
        this.categoryID = getIntent().getStringExtra(Constant.STR_CATEGORY_ID);
        getSupportActionBar().setTitle(getIntent().getStringExtra(Constant.STR_CATEGORY_NAME));
        getData();
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar's up arrow behaves exactly like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_sort_by_like) {
            // Sort by likes, highest first
            Collections.sort(this.itemList, new Comparator<Object>() {
                @Override
                public int compare(Object first, Object second) {
                    int firstCount;
                    int secondCount = 0;
                    if (first instanceof Wallpaper) {
                        firstCount = Integer.parseInt(((Wallpaper) first).getTotalLikes());
                    } else if (first instanceof Video) {
                        firstCount = Integer.parseInt(((Video) first).getTotalLikes());
                    } else {
                        firstCount = 0;
                    }
                    if (second instanceof Wallpaper) {
                        secondCount = Integer.parseInt(((Wallpaper) second).getTotalLikes());
                    } else if (second instanceof Video) {
                        secondCount = Integer.parseInt(((Video) second).getTotalLikes());
                    }
                    return Integer.valueOf(secondCount).compareTo(Integer.valueOf(firstCount));
                }
            });
            // A new adapter is built over the reordered list so the view redraws in the new order.
            initRecyclerView();
            return super.onOptionsItemSelected(menuItem);
        } else if (itemId != R.id.action_sort_by_view) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Sort by views, highest first
            Collections.sort(this.itemList, new Comparator<Object>() {
                @Override
                public int compare(Object first, Object second) {
                    int firstCount;
                    int secondCount = 0;
                    if (first instanceof Wallpaper) {
                        firstCount = Integer.parseInt(((Wallpaper) first).getTotalViews());
                    } else if (first instanceof Video) {
                        firstCount = Integer.parseInt(((Video) first).getTotalViews());
                    } else {
                        firstCount = 0;
                    }
                    if (second instanceof Wallpaper) {
                        secondCount = Integer.parseInt(((Wallpaper) second).getTotalViews());
                    } else if (second instanceof Video) {
                        secondCount = Integer.parseInt(((Video) second).getTotalViews());
                    }
                    return Integer.compare(secondCount, firstCount);
                }
            });
            initRecyclerView();
            return super.onOptionsItemSelected(menuItem);
        }
    }

    private void getData() {
        // The request carries the publisher name string, the package name with dots turned into
        // dashes, and the category id.
        Injector.wallpaperService().getWallpaperByCatID(getResources().getString(R.string.publisher_name), getPackageName().replace('.', '-'), this.categoryID).enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // Retrofit gives a null body for an unsuccessful response. In that case the
                // not-found image is shown and the list is hidden.
                CategoryActivity.this.category = response.body();
                if (CategoryActivity.this.category == null) {
                    CategoryActivity.this.imgNotFound.setVisibility(View.VISIBLE);
                    CategoryActivity.this.recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    CategoryActivity.this.imgNotFound.setVisibility(View.GONE);
                    CategoryActivity.this.recyclerView.setVisibility(View.VISIBLE);
                    CategoryActivity.this.prepareData();
                }
                // The spinner is cleared on both paths, including a refresh started by a swipe.
                CategoryActivity.this.swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Category> call, Throwable throwable) {
                throwable.printStackTrace();
                CategoryActivity.this.imgNotFound.setVisibility(View.VISIBLE);
                CategoryActivity.this.recyclerView.setVisibility(View.INVISIBLE);
                CategoryActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void prepareData() {
        // A fresh list is built on each load, so a refresh replaces earlier items instead of
        // adding to them.
        this.itemList = new ArrayList<>();
        this.itemList.addAll(this.category.getWallpapers());
        insertVideos(this.itemList, this.category.getVideos());
        initRecyclerView();
    }

    /**
     * Spreads the videos among the wallpapers already in itemList. The home page mixes its lists
     * the same way.
     */
    public static void insertVideos(List<Object> itemList, List<Video> videos) {
        if (videos.size() > 0) {
            // Spread the videos evenly between the wallpapers
            Constant.INSERT_VIDEO_INDEX = (itemList.size() / videos.size()) - 1;
            if (Constant.INSERT_VIDEO_INDEX < 1) {
                Constant.INSERT_VIDEO_INDEX = 1;
            }
            int videoIndex = 0;
            // The bound is checked again on every pass, so it grows with each insertion. In the
            // example the loop ends once position passes 12.
            for (int position = 0; position <= itemList.size(); position++) {
                if (position % Constant.INSERT_VIDEO_INDEX == 0) {
                    try {
                        // When no videos are left, get throws. The exception is caught and nothing
                        // is inserted at that position, so later multiples of the interval (8 and
                        // 12 in the example) stay wallpapers.
                        itemList.add(position, videos.get(videoIndex));
                        videoIndex++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each call sets a new layout manager and a new adapter over the current itemList. prepareData
     * and both sort actions rely on this.
     */
    public void initRecyclerView() {
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new WallpaperAdapter(this, this.itemList);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupAds() {
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        // The banner is only created when a non-empty ad unit id has been stored under
        // Constant.Banner. Otherwise the container stays empty.
        String adUnitId = Prefs.getString(Constant.Banner, "");
        if (!adUnitId.isEmpty()) {
            this.adView = new AdView(this);
            this.adView.setAdSize(AdSize.SMART_BANNER);
            this.adView.setAdUnitId(adUnitId);
            this.adView.loadAd(adRequest);
            this.bannerContainer.addView(this.adView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}

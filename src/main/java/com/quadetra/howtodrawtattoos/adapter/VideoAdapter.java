/*
 * Shows a list of Video items in a RecyclerView, binding each row through VideoViewHolder and
 * letting a title search narrow the rows. The constructor keeps the given list twice: itemList is
 * what the rows display, and filteredList keeps the full list that every search runs against.
 * NameFilter builds the matching list, and publishResults swaps it into itemList and redraws. The
 * constructor also starts loading the interstitial ad shared through Constant, which the view
 * holders show on some thumbnail taps.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * The list the rows currently display; the filter replaces it with each search result.
     */
    private List<Video> itemList;
    /**
     * Keeps the list passed to the constructor, so a new search always scans every video and not
     * just the previous result.
     */
    private List<Video> filteredList;
    private NameFilter filter;

    private DBHelper dbHelper;
    private Context context;
    private ProgressDialog pDialog;

    /**
     * Each row is a VideoViewHolder, and it gets this adapter so it can ask for a fresh ad after
     * one is closed.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
        return new VideoViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.parsingData(itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
    @Override
    public void loadAds(){
        // Starts a new load only when no ad exists or the current one is not loading, and while
        // the shared failure count is 8 or less. A loaded ad that is waiting to be shown also
        // passes the loading check and is replaced.
        if ((Constant.interstitialAd == null || !Constant.interstitialAd.isLoading()) && Constant.interstitialFailedToLoadCount <= 8){
            String id = Prefs.getString(Constant.Interstitial, "");
            Constant.interstitialAd = new InterstitialAd(context);
            Constant.interstitialAd.setAdUnitId(id);
            Constant.interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
            Constant.interstitialAd.setAdListener(new AdListener(){
                public void onAdFailedToLoad(int errorCode){
                    super.onAdFailedToLoad(errorCode);
                    // Each failure raises the count shared by every adapter and retries at once,
                    // so retries stop after the count goes past 8.
                    Constant.interstitialFailedToLoadCount++;
                    if (Constant.interstitialFailedToLoadCount <= 8){
                        loadAds();
                    }
                }
                public void onAdLoaded(){
                    super.onAdLoaded();
                    Log.e("Wallpaper Adapter", "Interstitial Successfully Loaded");
                }
            });
        }
    }
    /**
     * The context is set before loadAds runs, because loadAds builds the ad and its request from
     * it.
     */
    public VideoAdapter(Context context, List<Video> items) {
        this.itemList = items;
        this.filteredList = items;
        this.context = context;
        dbHelper = new DBHelper(context);
        loadAds();
    }

    /**
     * True only for the index one past the last row, e.g. 5 for a five-item list.
     */
    public boolean isHeader(int position) {
        return position == itemList.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }
    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each title are lowercased, so matching ignores case: "Rose"
            // matches "red rose outline".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Video> filteredItems = new ArrayList<>();
                for (int i = 0, l = filteredList.size(); i < l; i++) {
                    String title = filteredList.get(i).getTitle();
                    if (title.toLowerCase().contains(constraint))
                        filteredItems.add(filteredList.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = filteredList;
                    result.count = filteredList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            itemList = (List<Video>) results.values;
            notifyDataSetChanged();
        }
    }
}

/*
 * Backs a RecyclerView of ringtone rows: each row is inflated into a RingtoneViewHolder that gets
 * this adapter and binds one entry of itemList. itemList is what is shown, while filteredList
 * keeps the full list handed to the constructor, so NameFilter always searches the full set and
 * swaps its result into itemList. Building the adapter also starts loading an interstitial ad kept
 * in static Constant fields, together with a failure counter that these fields share across the
 * app.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.Activity;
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
import com.quadetra.howtodrawtattoos.model.Ringtone;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends BaseAdapter{

    /**
     * Rows currently shown; NameFilter replaces it with its result list, so it may be a filtered
     * subset of filteredList.
     */
    List<Ringtone> itemList;
    /**
     * Full list from the constructor; the filter only reads it and never changes it.
     */
    List<Ringtone> filteredList;
    private ProgressDialog pDialog;
    private Context context;
    private DBHelper dbHelper;
    private NameFilter filter;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ringtone_item, parent, false);
        // The holder gets this adapter so it can reach the activity and call notifyDataSetChanged
        // when a preview starts.
        return new RingtoneViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only RingtoneViewHolder rows are bound; any other holder type is left as it is.
        if (holder instanceof RingtoneViewHolder) {
            ((RingtoneViewHolder) holder).parsingData(itemList.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Starts a new interstitial load unless one is already loading, and does nothing once the
     * shared failure count exceeds 8. Each failure bumps the count and retries at once, so with
     * the count starting at 0 there are at most nine failed attempts before loading stops, because
     * the count is static and is not reset in this class.
     */
    @Override
    public void loadAds(){
        if (Constant.interstitialAd == null || !Constant.interstitialAd.isLoading()) {
            if (Constant.interstitialFailedToLoadCount <= 8) {
                String unitId = Prefs.getString(Constant.Interstitial, "");
                Constant.interstitialAd = new InterstitialAd(context);
                Constant.interstitialAd.setAdUnitId(unitId);
                Constant.interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
                Constant.interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Constant.interstitialFailedToLoadCount++;
                        if (Constant.interstitialFailedToLoadCount <= 8) {
                            // The retry builds a fresh InterstitialAd, since the failed one is no
                            // longer loading and passes the check above.
                            loadAds();
                        }
                    }
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("Wallpaper Adapter", "Interstitial Successfully Loaded");
                    }
                });
            }
        }
    }

    public RingtoneAdapter(Context context, List<Ringtone> itemList, Activity activity) {
        this.itemList = itemList;
        this.filteredList = itemList;
        this.context = context;
        this.activity = activity;
        dbHelper = new DBHelper(context);
        // Runs after context is assigned, because loadAds builds the ad with it.
        loadAds();
    }

    /**
     * True only for the position one past the last item; with 10 items that is position 10.
     */
    public boolean isHeader(int position) {
        return position == itemList.size();
    }

    /**
     * Creates the filter lazily and returns the same instance on later calls.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }


    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            CharSequence charSequence = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (charSequence.toString().length() > 0) {
                ArrayList<Ringtone> filteredItem = new ArrayList<>();
                for (int i = 0, l = filteredList.size(); i < l; i++) {
                    String title = filteredList.get(i).getTitle();
                    if (title.toLowerCase().contains(charSequence))
                        filteredItem.add(filteredList.get(i));
                }
                results.count = filteredItem.size();
                results.values = filteredItem;
            } else {
                synchronized (this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; itemList now points to the result list and every row rebinds.
            itemList = (List<Ringtone>) results.values;
            notifyDataSetChanged();
        }
    }
}

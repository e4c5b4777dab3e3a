/*
 * Shows a grid of GIF thumbnails; GifViewHolder handles the clicks, opening the slideshow and
 * sometimes showing an interstitial first. This adapter loads that interstitial into the shared
 * Constant.interstitialAd. A load starts in the constructor and again whenever a holder calls
 * loadAds after an ad closes. Failed loads retry until a shared failure counter passes 8.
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

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.Gif;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import java.util.List;

public class GifAdapter extends BaseAdapter {

    private List<Gif> itemList;
    private ProgressDialog pDialog;
    private DBHelper dbHelper;
    private Context context;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gif_item, viewGroup, false);
        return new GifViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Hands the whole list to the holder, which picks its own item by adapter position.
        if (viewHolder instanceof GifViewHolder) {
            ((GifViewHolder) viewHolder).parsingData(this.itemList);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void loadAds() {
        // A new ad is created only when none exists or the current one is not loading, and only
        // while the app-wide failure count is at most 8.
        if ((Constant.interstitialAd == null || !Constant.interstitialAd.isLoading()) && Constant.interstitialFailedToLoadCount <= 8) {
            // The ad unit ID comes from preferences and is empty if none was stored.
            String adUnitId = Prefs.getString(Constant.Interstitial, "");
            Constant.interstitialAd = new InterstitialAd(context);
            Constant.interstitialAd.setAdUnitId(adUnitId);

            Constant.interstitialAd.loadAd(ConsentSDK.getAdRequest(context));

            Constant.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Each failure bumps the shared counter and retries at once; after it passes
                    // 8, both this check and the guard in loadAds stop further attempts.
                    Constant.interstitialFailedToLoadCount++;
                    if (Constant.interstitialFailedToLoadCount <= 8) {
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


    public GifAdapter(Context context, List<Gif> itemList) {
        this.itemList = itemList;
        this.context = context;

        // Runs after context is assigned, since the ad is built with it.
        loadAds();

    }


    public boolean isHeader(int position) {
        return position == itemList.size();
    }
}

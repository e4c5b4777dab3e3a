/*
 * Shared RecyclerView adapter base holding public context, activity and interstitial fields plus
 * an overridable loadAds hook; its own methods report zero items and create no holders, so
 * subclasses override them.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

public class BaseAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public InterstitialAd interstitialAd;

    public Activity activity;

    @Override
    public int getItemCount() {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Does nothing by default; GifViewHolder calls it through its BaseAdapter reference after an
     * ad closes, so a subclass override does the reload.
     */
    public void loadAds(){

    }

}

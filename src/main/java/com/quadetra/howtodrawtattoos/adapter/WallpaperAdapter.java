/*
 * Shows one list that mixes wallpapers and videos. Each row's view type comes from the class of
 * its object, and each type gets its own layout and view holder. Video rows bind their single
 * Video, while wallpaper rows get the whole list so they can rebuild the wallpaper-only list when
 * opened. Like VideoAdapter, it starts loading the shared interstitial ad when it is built.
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
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import java.util.List;

public class WallpaperAdapter extends BaseAdapter {
    /**
     * Only ITEM_VIDEO is set to 1; ITEM_WALLPAPER keeps the int default of 0, so the two types
     * differ.
     */
    private static int ITEM_WALLPAPER, ITEM_VIDEO = 1;
    private List<Object> itemList;
    private ProgressDialog pDialog;

    private DBHelper dbHelper;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Any view type other than the video type gets the wallpaper layout.
        if (viewType == ITEM_WALLPAPER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallpaper_item, viewGroup, false);
            holder = new WallpaperViewHolder(v, this);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
            holder = new VideoViewHolder(v, this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the holder class and the item class are checked, so a holder is never bound to the
        // wrong kind of object.
        if (holder instanceof WallpaperViewHolder && itemList.get(position) instanceof Wallpaper) {
            WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;
            // The wallpaper holder takes the whole list and finds its own item from its adapter
            // position.
            wallpaperViewHolder.parsingData(itemList);
        } else if (holder instanceof VideoViewHolder && itemList.get(position) instanceof Video) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.parsingData((Video) itemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Video is treated as a wallpaper row.
        if (itemList.get(position) instanceof Video)
            return ITEM_VIDEO;
        return ITEM_WALLPAPER;
    }
    @Override
    public void loadAds(){
        // Same rules as VideoAdapter.loadAds: the load is skipped while an ad is loading or once
        // the shared failure count is past 8.
        if ((Constant.interstitialAd == null || !Constant.interstitialAd.isLoading()) && Constant.interstitialFailedToLoadCount <= 8){
            String id = Prefs.getString(Constant.Interstitial, "");
            Constant.interstitialAd = new InterstitialAd(context);
            Constant.interstitialAd.setAdUnitId(id);
            Constant.interstitialAd.loadAd(ConsentSDK.getAdRequest(context));
            Constant.interstitialAd.setAdListener(new AdListener(){
                public void onAdFailedToLoad(int errorCode){
                    super.onAdFailedToLoad(errorCode);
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
    public WallpaperAdapter(Context context, List<Object> items) {
        this.itemList = items;
        // The context must be set before loadAds below, because loadAds uses it to create the ad.
        this.context = context;
        dbHelper = new DBHelper(context);
        loadAds();
    }

    public boolean isHeader(int position) {
        return position == itemList.size();
    }
}

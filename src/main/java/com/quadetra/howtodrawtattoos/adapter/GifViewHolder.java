/*
 * Binds one GIF thumbnail and handles taps on it. A tap plays a click sound. Every Nth tap, with N
 * read from preferences, shows a loaded interstitial and opens the slideshow only after the ad
 * closes; other taps open it at once. The GIF list reaches SlideGifActivity through the static
 * MyApp.gifList, and the tapped position goes in the intent.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.MyApp;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.activity.SlideGifActivity;
import com.quadetra.howtodrawtattoos.model.Gif;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.Helper;

import java.util.List;

public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used only to call loadAds after an ad closes, so the owning adapter's override refills the
     * interstitial.
     */
    BaseAdapter adapter;
    private ProgressDialog pDialog;
    List<Gif> itemList;
    ImageView imageViewThumbnail;


    boolean isPlaying = false;

    public GifViewHolder(View itemView, BaseAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        imageViewThumbnail = itemView.findViewById(R.id.imageview_thumbnail);
    }

    public void parsingData(List<Gif> itemList) {
        this.itemList = itemList;
        Gif gif = this.itemList.get(getAdapterPosition());
        String url = gif.getUrl();

        GlideApp.with(itemView.getContext()).load(url).dontTransform().placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewThumbnail);

        itemView.setOnClickListener(this);

    }

    private void showInterstitial(final int pos) {
        // The counter is shared app-wide; with an interval of 3, taps 3, 6, 9 and so on try to
        // show an ad and the rest navigate directly.
        Constant.adCount++;
        int adShow = Prefs.getInt(Constant.AD_SHOW, Constant.DefaultAdShow);

        if (Constant.adCount % adShow == 0) {
            if (Constant.interstitialAd != null) {
                if (Constant.interstitialAd.isLoaded()) {
                    Constant.interstitialAd.show();
                    // Set after show() so closing this ad first reloads and then navigates; it
                    // replaces the listener GifAdapter attached when loading.
                    Constant.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            adapter.loadAds();
                            openGifDetail(pos);
                            super.onAdClosed();
                        }
                    });
                } else {
                    // An ad that is not loaded yet is not waited for; navigation happens
                    // immediately.
                    openGifDetail(pos);
                }
            } else {
                openGifDetail(pos);
            }
        } else {
            openGifDetail(pos);
        }
    }

    private void openGifDetail(int pos) {
        // The list travels through a static field, and only the position goes into the intent.
        MyApp.gifList = itemList;
        Intent intent = new Intent(itemView.getContext(), SlideGifActivity.class);
        intent.putExtra(Constant.STR_IMAGE_POSITION_ID, pos);
        itemView.getContext().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Helper.clickSound(itemView.getContext());
        showInterstitial(getAdapterPosition());
    }


}

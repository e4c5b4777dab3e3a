package com.quadetra.howtodrawtattoos.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.MyApp;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.activity.SlideImageActivity;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.model.Wallpaper;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.Helper;

import java.util.List;

/**
 * Binds one wallpaper tile in a mixed list and opens the image slider when it is tapped, sometimes
 * after a full-screen ad. Before opening, it copies every wallpaper in the list into the shared
 * MyApp list and turns the tapped position into an index within that list.
 */
public class WallpaperViewHolder extends RecyclerView.ViewHolder {

    BaseAdapter adapter;
    RelativeLayout rootLayout;
    ImageView imageViewThumbnail;
    TextView textViewTotalView, textViewTotalLike, textViewCategory;
    ImageView imageviewLike;
    Wallpaper item;
    List<Object> itemList;

    public WallpaperViewHolder(View itemView,BaseAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        // The tile stays hidden from creation until parsingData has filled it.
        itemView.setVisibility(View.GONE);
        rootLayout = itemView.findViewById(R.id.rootlayout);
        imageViewThumbnail = itemView.findViewById(R.id.item);
        textViewTotalView = itemView.findViewById(R.id.textview_total_view);
        textViewTotalLike = itemView.findViewById(R.id.textview_total_like);
        textViewCategory = itemView.findViewById(R.id.textview_category);
        imageviewLike = itemView.findViewById(R.id.imageview_like);
    }

    public void parsingData(List<Object> itemList) {
        this.itemList = itemList;
        // The item is taken from the list by the holder's current adapter position, so this must
        // run after the holder is attached to a row.
        item = (Wallpaper) this.itemList.get(getAdapterPosition());

        imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        textViewTotalView.setText(item.getTotalViews());
        textViewTotalLike.setText(item.getTotalLikes());
        textViewCategory.setText(item.getCategoryName());

        String thumbnailUrl = item.getWallpaperImageThumb();
        // Spaces and '#' are percent-encoded so the image loader reads them as part of the path:
        // "a b#1.jpg" becomes "a%20b%231.jpg".
        thumbnailUrl = thumbnailUrl.replace(" ", "%20").replace("#", "%23");

        GlideApp.with(itemView.getContext())
                .load(thumbnailUrl)
                .dontTransform()
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewThumbnail);

        itemView.setVisibility(View.VISIBLE);
        // The listener is set again on each bind, and it reads the position when tapped, not when
        // bound.
        imageViewThumbnail.setOnClickListener(view -> {
            Helper.clickSound(itemView.getContext());
            showInterstitial(getAdapterPosition());
        });
    }

    private void showInterstitial(final int pos) {
        Constant.adCount = Constant.adCount + 1;
        int adShow = Prefs.getInt(Constant.AD_SHOW, Constant.DefaultAdShow);
        // Shares Constant.adCount with the video holders, so one counter paces ads across both
        // kinds of tile.
        if (Constant.adCount % adShow == 0) {
            if (Constant.interstitialAd != null ) {
                if (Constant.interstitialAd.isLoaded()){
                    Constant.interstitialAd.show();
                    // Once shown, the slider opens only after the ad is closed, and the adapter is
                    // asked for the next ad first.
                    Constant.interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            adapter.loadAds();
                            slideIntent(pos);
                                        super.onAdClosed();
                        }
                    });}else
                        slideIntent(pos);
                }else
                    slideIntent(pos);
            }else
                slideIntent(pos);

    }

    private void slideIntent(final int position) {
        // The shared list is cleared and refilled on each open, so the slider only sees wallpapers
        // from this list.
        MyApp.wallpaperList.getWallpaperItems().clear();
        int counter = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i) instanceof Wallpaper)
                MyApp.wallpaperList.getWallpaperItems().add((Wallpaper) itemList.get(i));
            // Counts the videos at or before the tapped row so they can be taken out of the index:
            // for W V W V W and a tap at 4, the counter is 2, so the slider opens at 2, the third
            // wallpaper.
            if (i <= position && itemList.get(i) instanceof Video)
                counter++;
        }
        Intent intent = new Intent(itemView.getContext(), SlideImageActivity.class);
        intent.putExtra(Constant.STR_IMAGE_POSITION_ID, position - counter);
        itemView.getContext().startActivity(intent);
    }

}

/*
 * Binds one video row and handles its three taps: the thumbnail opens the player, sometimes after
 * a full-screen ad; the like button sends a like to the server; the favorite button toggles the
 * video in the local database. parsingData must run before any tap, because each action reads the
 * bound item. The thumbnail path shares an ad counter and an ad object with every other holder
 * through Constant. After an ad closes, it asks the owning adapter to load the next one.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.activity.VideoPlayerActivity;
import com.quadetra.howtodrawtattoos.model.Response;
import com.quadetra.howtodrawtattoos.model.Video;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;
import com.quadetra.howtodrawtattoos.utils.GlideApp;
import com.quadetra.howtodrawtattoos.utils.Helper;
import com.quadetra.howtodrawtattoos.utils.Injector;

import retrofit2.Call;
import retrofit2.Callback;

@SuppressWarnings("ALL")
public class VideoViewHolder extends RecyclerView.ViewHolder {

    BaseAdapter adapter;
    RelativeLayout rootLayout;
    Button btnAddFavorite, btnLike;
    ImageView imageViewThumbnail;
    TextView textViewTotalView, textViewTotalLike, textViewTitle;
    ImageView imageviewLike;
    Video item;

    private DBHelper dbHelper;
    private ProgressDialog pDialog;

    public VideoViewHolder(View itemView, BaseAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        rootLayout = itemView.findViewById(R.id.rootlayout);
        imageViewThumbnail = itemView.findViewById(R.id.imageview_thumbnail);
        textViewTotalView = itemView.findViewById(R.id.textview_total_view);
        textViewTotalLike = itemView.findViewById(R.id.textview_total_like);
        textViewTitle = itemView.findViewById(R.id.textview_title);
        imageviewLike = itemView.findViewById(R.id.imageview_like);
        btnLike = itemView.findViewById(R.id.btn_like);
        btnAddFavorite = itemView.findViewById(R.id.btn_add_favorite);

        dbHelper = new DBHelper(itemView.getContext());

        // getAdapterPosition is read at tap time, not at construction, because the holder is
        // reused for other rows.
        imageViewThumbnail.setOnClickListener(view -> {
            Helper.clickSound(itemView.getContext());
            showInterstitial(getAdapterPosition());
        });

        btnLike.setOnClickListener(view -> {
            Helper.clickSound(itemView.getContext());
            // Sends a like only while the button shows the like label; after success it reads
            // "Thank you", so repeated taps on the same bound row do nothing. parsingData sets the
            // like label again on every bind.
            if (btnLike.getText().equals(itemView.getResources().getString(R.string.floating_button_like))) {
                like(getAdapterPosition());
            }
        });

        btnAddFavorite.setOnClickListener(view -> {
            Helper.clickSound(itemView.getContext());
            favorite(getAdapterPosition());
        });
    }

    public void parsingData(Video item) {
        this.item = item;

        // Holders are recycled, so every label is set again here, including the like label;
        // otherwise a row could still read "Thank you" from an earlier video.
        imageViewThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        textViewTotalView.setText(this.item.getTotalViews());
        textViewTotalLike.setText(this.item.getTotalLikes());
        textViewTitle.setText(this.item.getTitle());
        btnLike.setText(itemView.getResources().getString(R.string.floating_button_like));

        // The favorite label comes from the local database, so it stays right across scrolls and
        // restarts.
        if (dbHelper.isFavoriteVideo(this.item.getYoutubeID())) {
            btnAddFavorite.setText(itemView.getResources().getString(R.string.floating_button_remove_favorite));
        } else {
            btnAddFavorite.setText(itemView.getResources().getString(R.string.floating_button_favorite));
        }

        String thumbnailUrl = this.item.getThumbnail();

        GlideApp.with(itemView.getContext())
                .load(thumbnailUrl)
                .dontTransform()
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewThumbnail);
    }

    private void like(final int position) {
        // The dialog cannot be cancelled, so the screen stays blocked until either callback
        // dismisses it.
        pDialog = new ProgressDialog(itemView.getContext(), ProgressDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Please Wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        String publisherId = itemView.getResources().getString(R.string.publisher_name);
        // Dots in the package name become dashes, e.g. "a.b.c" becomes "a-b-c".
        String packageName = itemView.getContext().getPackageName().replace('.', '-');
        String youtubeID = item.getYoutubeID();
        Injector.wallpaperService().addLike(publisherId, packageName, youtubeID).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Log.e("VIDEOVIEWHOLDER", response.message());
                btnLike.setText("Thank you");
                pDialog.dismiss();
                Toast.makeText(itemView.getContext(), "Thanks for your likes", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                pDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    private void favorite(final int position) {
        // The database decides the new state, not the button text, so the toggle matches what is
        // stored.
        String youtubeID = item.getYoutubeID();
        if (dbHelper.isFavoriteVideo(youtubeID)) {
            dbHelper.removeVideoFromFav(youtubeID);
            btnAddFavorite.setText(itemView.getContext().getResources().getString(R.string.floating_button_favorite));
            Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.message_remove_favorite), Toast.LENGTH_SHORT).show();
        } else {
            dbHelper.addVideoToFav(youtubeID);
            btnAddFavorite.setText(itemView.getContext().getResources().getString(R.string.floating_button_remove_favorite));
            Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.message_added_favorite), Toast.LENGTH_SHORT).show();
        }
    }

    private void showInterstitial(final int pos){
        // The count is shared by all video and wallpaper holders. With an AD_SHOW of 3, taps 3, 6
        // and 9 try to show an ad and every other tap opens the player at once.
        Constant.adCount = Constant.adCount + 1;
        int adShow = Prefs.getInt(Constant.AD_SHOW,Constant.DefaultAdShow);
        if (Constant.adCount % adShow == 0){
            if(Constant.interstitialAd != null){
                if (Constant.interstitialAd.isLoaded()){
                    Constant.interstitialAd.show();
                    // The listener is replaced after show; the new one opens the player only once
                    // the ad closes, and first asks the adapter for the next ad.
                    Constant.interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            adapter.loadAds();
                            openVideoPlayer(pos);
                            super.onAdClosed();
                        }
                    });
                }else
                    openVideoPlayer(pos);
            }else
                openVideoPlayer(pos);
        }else
            openVideoPlayer(pos);
    }

    /**
     * The video ID comes from the bound item, not from the position argument.
     */
    private void openVideoPlayer(final int position) {
        Intent intent = new Intent(itemView.getContext(), VideoPlayerActivity.class);
        intent.putExtra(Constant.STR_YOUTUBE_VIDEO_ID, item.getYoutubeID());
        itemView.getContext().startActivity(intent);
    }
}

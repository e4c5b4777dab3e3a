/*
 * Binds one ringtone row and runs its actions: tapping the control previews the ringtone through a
 * single MediaPlayer kept in Constant, and the more button opens a RingtoneMenuFragment whose
 * callbacks download, like, favorite or set the sound. Constant.ringtoneUrl and
 * Constant.ringtonePlayer are shared by all rows, so starting a preview in one row releases any
 * other and calls notifyDataSetChanged on the adapter, after which parsingData decides from that
 * shared state which row shows the pause icon. parsingData must run before any click, because
 * every action reads the item it stores. Downloads and likes are also reported to the server
 * through Injector.ringtoneService().
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.fragment.RingtoneMenuFragment;
import com.quadetra.howtodrawtattoos.model.Response;
import com.quadetra.howtodrawtattoos.model.Ringtone;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;
import com.quadetra.howtodrawtattoos.utils.Helper;
import com.quadetra.howtodrawtattoos.utils.Injector;
import com.quadetra.howtodrawtattoos.utils.SaveTask;
import com.quadetra.howtodrawtattoos.utils.SetAsRingtoneTask;
import com.quadetra.howtodrawtattoos.utils.SetContactRingtoneTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import retrofit2.Call;
import retrofit2.Callback;

public class RingtoneViewHolder extends RecyclerView.ViewHolder {

    /**
     * Ringtone stored by parsingData; every action reads its URL.
     */
    Ringtone item;
    TextView textViewTitle;
    TextView textViewTotalLike;
    TextView textViewTotalDownload;
    ImageView imageViewControl;
    ImageView imageViewMore;
    ImageView imageviewLike;
    ProgressBar progressBar;
    private DBHelper dbHelper;
    /**
     * Owning adapter; supplies the activity for the menu and tasks, and is told to rebind all rows
     * when a preview starts.
     */
    BaseAdapter adapter;
    private ProgressDialog pDialog;
    /**
     * Whether this row's preview is playing; every parsingData call sets it again, since holders
     * are reused for other items.
     */
    boolean isPlaying = false;


    public RingtoneViewHolder(final View itemView, BaseAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        dbHelper = new DBHelper(itemView.getContext());
        textViewTitle = itemView.findViewById(R.id.textview_title);
        textViewTotalLike = itemView.findViewById(R.id.textview_total_like);
        textViewTotalDownload = itemView.findViewById(R.id.textview_total_download);
        imageViewControl = itemView.findViewById(R.id.imageview_control);
        progressBar = itemView.findViewById(R.id.progressBar);
        imageViewMore = itemView.findViewById(R.id.imageview_more);

        // The spinner stays hidden until a preview starts preparing; it is indeterminate because
        // preparation reports no progress.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);

        dbHelper = new DBHelper(itemView.getContext());

        imageViewControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerControl();
            }
        });

        // Plays the click sound before opening the row's action menu.
        imageViewMore.setOnClickListener(view -> {
            Helper.clickSound(itemView.getContext());
            showBottomMenu();
        });
    }

    /**
     * A new menu fragment is built on each tap, and its callbacks act on whatever item is bound
     * when they fire.
     */
    private void showBottomMenu(){
        RingtoneMenuFragment ringtoneMenuFragment = new RingtoneMenuFragment();
        ringtoneMenuFragment.setActivity(adapter.activity);
        ringtoneMenuFragment.setOnClickMenuItem(new RingtoneMenuFragment.OnClickMenuItem() {
            @Override
            public void downloadMenu() {
                downloadRingtone();
            }

            @Override
            public void likeMenu() {
                like();
            }

            @Override
            public void ringtoneMenu() {
                setAsRingtone();
            }

            @Override
            public void notificationMenu() {
                setAsNotification();
            }

            @Override
            public void alarmMenu() {
                setAsAlarm();
            }

            @Override
            public void contactRingtoneMenu() {
                // The contact task gets no URL argument, so the URL is handed over through the
                // shared Constant field, which is set before readContact.
                Constant.setAsRingtoneUrl = item.getUrl();
                SetContactRingtoneTask task = new SetContactRingtoneTask(itemView.getContext(), adapter.activity);
                task.readContact();
            }

            @Override
            public void favoriteMenu() {
                // Toggles the favorite state in the local database, keyed by URL, then refreshes
                // the menu's label and icon.
                if (dbHelper.isFavoriteRingtone(item.getUrl())){
                    dbHelper.removeRingtoneFromFav(item.getUrl());
                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.message_remove_favorite), Toast.LENGTH_SHORT).show();
                }
                else{
                    dbHelper.addRingtoneToFav(item.getUrl());
                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.message_added_favorite), Toast.LENGTH_SHORT).show();
                }
                onload();
            }

            @Override
            public void onload() {
                // Label and icon follow the database, so they match after a toggle as well as when
                // the menu first loads.
                if (dbHelper.isFavoriteRingtone(item.getUrl())){
                    ringtoneMenuFragment.changeFavoriteIconText(itemView.getContext().getString(R.string.floating_button_remove_favorite), R.drawable.fav_hover);
                }
                else{
                    ringtoneMenuFragment.changeFavoriteIconText(itemView.getContext().getString(R.string.floating_button_favorite), R.drawable.fav);
                }
            }
        });
        // Casts the row's context to AppCompatActivity, so the row must have been inflated with
        // such an activity's context.
        ringtoneMenuFragment.show(((AppCompatActivity)itemView.getContext()).getSupportFragmentManager(), ringtoneMenuFragment.getTag());
    }

    /**
     * Takes the last URL path segment and URL-decodes it as the file name; a URL ending in
     * /My%20Tone.mp3 gives My Tone.mp3. SetAsRingtoneTask then gets the URL, that name and the
     * sound type to set.
     */
    private void setAsRingtone(){
        final String url = item.getUrl();
        String file = null;

        try {
            String path = url.substring(url.lastIndexOf('/') + 1);
            file = URLDecoder.decode(path, "UTF-8");

            SetAsRingtoneTask task = new SetAsRingtoneTask();
            task.setOnSuccessEventListener(new SetAsRingtoneTask.OnSuccessEventListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(itemView.getContext(), "Standard ringtone updated", Toast.LENGTH_SHORT).show();
                }
            });
            task.downloadFile(adapter.activity, url, file, RingtoneManager.TYPE_RINGTONE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setAsRingtone, but passes TYPE_NOTIFICATION so the notification sound is the
     * one changed.
     */
    private void setAsNotification(){
        final String url = item.getUrl();
        String file = null;

        try {
            String path = url.substring(url.lastIndexOf('/') + 1);
            file = URLDecoder.decode(path, "UTF-8");

            SetAsRingtoneTask task = new SetAsRingtoneTask();
            task.setOnSuccessEventListener(new SetAsRingtoneTask.OnSuccessEventListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(itemView.getContext(), "Notification sound updated", Toast.LENGTH_SHORT).show();
                }
            });
            task.downloadFile(adapter.activity, url, file, RingtoneManager.TYPE_NOTIFICATION);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setAsRingtone, but passes TYPE_ALARM so the alarm sound is the one changed.
     */
    private void setAsAlarm(){
        final String url = item.getUrl();
        String file = null;

        try {
            String path = url.substring(url.lastIndexOf('/') + 1);
            file = URLDecoder.decode(path, "UTF-8");

            SetAsRingtoneTask task = new SetAsRingtoneTask();
            task.setOnSuccessEventListener(new SetAsRingtoneTask.OnSuccessEventListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(itemView.getContext(), "Alarm sound updated", Toast.LENGTH_SHORT).show();
                }
            });
            task.downloadFile(adapter.activity, url, file, RingtoneManager.TYPE_ALARM);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the ringtone under its decoded file name, as in setAsRingtone, then asks the server to
     * add a download; that request uses no result from SaveTask.
     */
    private void downloadRingtone(){
        final String url = item.getUrl();
        String file = null;

        try {
            String path = url.substring(url.lastIndexOf('/') + 1);
            file = URLDecoder.decode(path, "UTF-8");
            SaveTask task = new SaveTask();
            task.downloadFile(adapter.activity, url, file);

            Call<Response> responseCall = Injector.ringtoneService().addDownload(url);
            // The outcome is only logged; the user sees nothing either way.
            responseCall.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    Log.e("RingtoneViewHolder", "Add Download Count success");
                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the control again after a preview failed to load, so that it can be tapped once more.
     */
    private void previewFailed() {
        progressBar.setVisibility(View.INVISIBLE);
        imageViewControl.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the preview. When idle it records the URL, shows the spinner, releases any existing
     * player and prepares a new one asynchronously; when playing it stops and releases the shared
     * player and restores the play icon.
     */
    private void playerControl(){
        if (!isPlaying){
            Constant.ringtoneUrl = item.getUrl();
            if (item.isFavorite()){
                Constant.ringtoneMenu = "List";
            }
            progressBar.setVisibility(View.VISIBLE);
            imageViewControl.setVisibility(View.GONE);

            // Only one preview exists at a time; releasing the old player here stops a preview
            // started from any row.
            if (Constant.ringtonePlayer != null){
                Constant.ringtonePlayer.stop();
                Constant.ringtonePlayer.release();
                Constant.ringtonePlayer = null;
            }
            Constant.ringtonePlayer = new MediaPlayer();
            Constant.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String url = item.getUrl();
            try {
                Constant.ringtonePlayer.setDataSource(url);
                // prepareAsync returns at once; starting playback, the icon swap and isPlaying all
                // happen only in onPrepared.
                Constant.ringtonePlayer.prepareAsync();
                Constant.ringtonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Constant.ringtonePlayer.start();
                        imageViewControl.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_pause_circle_outline));
                        progressBar.setVisibility(View.INVISIBLE);
                        imageViewControl.setVisibility(View.VISIBLE);
                        isPlaying = true;
                        // Rebinding all rows lets parsingData switch the previously playing row
                        // back to the play icon.
                        adapter.notifyDataSetChanged();
                    }
                });
                Constant.ringtonePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to call an OnCompletionListener.
                        previewFailed();
                        return true;
                    }
                });

            } catch (IOException e) {
                // Any of these exceptions from setting the source or preparing restores the
                // control instead of leaving the spinner showing.
                e.printStackTrace();
                previewFailed();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                previewFailed();
            } catch (SecurityException e) {
                e.printStackTrace();
                previewFailed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                previewFailed();
            }

        }
        else{
            isPlaying = false;
            // Exceptions from stop or release are caught so the icon and spinner below are still
            // reset.
            try {
                if (Constant.ringtonePlayer!=null) {
                    Constant.ringtonePlayer.stop();
                    Constant.ringtonePlayer.release();
                    Constant.ringtonePlayer = null;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            imageViewControl.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_play_circle_outline));
            progressBar.setVisibility(View.INVISIBLE);
            imageViewControl.setVisibility(View.VISIBLE);
        }
    }

    private void favorite(int position){

    }

    private void openRingtonePlayer(int position){

    }

    /**
     * Needed because RecyclerView reuses holders: the row shows pause only if the shared URL
     * equals this item's URL and the shared player is playing, otherwise play, and isPlaying
     * follows. Constant.ringtoneUrl must not be null here. For example, while item B plays,
     * binding item A gives the play icon.
     */
    public void parsingData(Ringtone item){

        //set adapter item to the current item
        this.item = item;

        textViewTotalDownload.setText(this.item.getTotalDownloads());
        textViewTotalLike.setText(this.item.getTotalLikes());
        textViewTitle.setText(this.item.getTitle());

        if (Constant.ringtoneUrl.equals(this.item.getUrl()) && Constant.ringtonePlayer!=null && Constant.ringtonePlayer.isPlaying()){
            isPlaying = true;
            imageViewControl.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_pause_circle_outline));
            progressBar.setVisibility(View.INVISIBLE);
            imageViewControl.setVisibility(View.VISIBLE);
        }
        else{
            isPlaying = false;
            imageViewControl.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_play_circle_outline));
            progressBar.setVisibility(View.INVISIBLE);
            imageViewControl.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Shows a non-cancelable progress dialog, then asks the server to add a like; the dialog
     * closes on response or failure, and the thanks toast appears for any HTTP response, error
     * codes included.
     */
    private void like(){
        pDialog = new ProgressDialog(itemView.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Please Wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        String url = item.getUrl();
        Call<Response> responseCall = Injector.ringtoneService().addLike(url);
        responseCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Log.e("RingtoneViewHolder", response.message());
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

    /**
     * Counts calls in the shared Constant.adCount and shows the loaded interstitial on every
     * AD_SHOW-th call; with AD_SHOW 3, calls 3, 6 and 9 show it. The stored value must not be 0,
     * since it is the modulus. When no ad is due or ready, openRingtonePlayer runs at once.
     */
    private void showInterstitial(final int pos){
        //Show an interstitial on every AD_SHOW-th call
        Constant.adCount ++;
        int adShow = Prefs.getInt(Constant.AD_SHOW, Constant.DefaultAdShow);
        if (Constant.adCount % adShow == 0) {
            if (Constant.interstitialAd != null ) {
                if (Constant.interstitialAd.isLoaded()) {
                    Constant.interstitialAd.show();
                    // After the ad closes, the next ad starts loading before the player opens.
                    Constant.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            adapter.loadAds();
                            openRingtonePlayer(pos);
                            super.onAdClosed();
                        }
                    });

                }
                else{
                    openRingtonePlayer(pos);
                }
            }
            else{
                openRingtonePlayer(pos);
            }
        }
        else{
            openRingtonePlayer(pos);
        }
    }
}

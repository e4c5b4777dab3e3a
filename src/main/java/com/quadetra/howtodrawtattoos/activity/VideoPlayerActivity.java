/*
 * Full-screen YouTube playback of the video whose ID arrives in the launching intent. onCreate
 * starts player initialization with this activity as the listener. On success, a fresh
 * (non-restored) player loads and plays the video, then reports a view to the backend through
 * addViewCount. On a user-recoverable failure an error dialog opens under RECOVERY_REQUEST, and
 * onActivityResult re-runs initialization when that request returns.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.model.Response;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.Injector;

import retrofit2.Call;
import retrofit2.Callback;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code that ties the recovery dialog to onActivityResult; any value works as long as
     * both sides use this constant.
     */
    private static final int RECOVERY_REQUEST = 1;
    YouTubePlayerView youTubePlayerView;
    /**
     * Stays empty until onCreate, and becomes null if the intent lacks the extra.
     */
    String youtubeVideoID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        youtubeVideoID = intent.getStringExtra(Constant.STR_YOUTUBE_VIDEO_ID);


        //Setup YouTube Player
        youTubePlayerView = findViewById(R.id.youtube_view);
        // Initialization is asynchronous; the result comes back through onInitializationSuccess or
        // onInitializationFailure below.
        youTubePlayerView.initialize(Constant.YOUTUBE_API_KEY, this);

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player does not reload the video, so no second view is counted for it.
        if (!wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            youTubePlayer.loadVideo(youtubeVideoID);
            youTubePlayer.play();

            addViewCount();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {

            String errorMessage = "Something went wrong " + youTubeInitializationResult.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code triggers a retry, including a cancelled recovery.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerView().initialize(Constant.YOUTUBE_API_KEY, this);
        }
    }

    public YouTubePlayerView getYouTubePlayerView() {
        return youTubePlayerView;
    }

    public void addViewCount() {
        String publisherName = getResources().getString(R.string.publisher_name);
        // Dots become dashes, so "com.quadetra.howtodrawtattoos" is sent as
        // "com-quadetra-howtodrawtattoos".
        String appId = getPackageName().replace('.', '-');

        Call<Response> responseCall = Injector
                .wallpaperService()
                .addView(publisherName, appId, youtubeVideoID);

        // The call runs asynchronously; its outcome is only logged and never affects playback.
        responseCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                Log.e("VIDEOPLAYERACTIVITY",response.message());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}

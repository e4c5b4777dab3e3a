/*
 * Stand-in for the YouTube player API (no player service here): the player interface.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {DEFAULT}

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId);

    void play();
}

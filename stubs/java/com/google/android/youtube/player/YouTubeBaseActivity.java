/*
 * Stand-in for the YouTube player API (no player service here): the activity a player lives in.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

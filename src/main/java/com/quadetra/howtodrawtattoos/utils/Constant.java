package com.quadetra.howtodrawtattoos.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Prefs keys, intent extra keys and the state that screens share.
 */
public class Constant {

    // Prefs keys of the ad settings that MainActivity stores
    public static final String AppID = "app_id";
    public static final String Interstitial = "interstitial";
    public static final String Splash = "splash";
    public static final String Reward = "reward";
    public static final String Banner = "banner";
    public static final String AD_SHOW = "ad_show";
    public static final String PUBLISHER_EMAIL = "publisher_email";
    public static final String YOUTUBE_ID = "youtube_id";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    public static final String ADMOB_PUBLISHER_ID = "admob_publisher_id";

    public static final String DEFAULT_PRIVACY_POLICY_URL = "https://www.example.com/privacy_policy";
    /**
     * An interstitial is tried on every DefaultAdShow-th open until the server's value is stored.
     */
    public static final int DefaultAdShow = 3;
    /**
     * Replaced by the key the server sends (MainActivity.setupAds).
     */
    public static String YOUTUBE_API_KEY = "";

    // Intent extra keys
    public static final String STR_CATEGORY_ID = "category_id";
    public static final String STR_CATEGORY_NAME = "category_name";
    public static final String STR_YOUTUBE_VIDEO_ID = "youtube_video_id";
    public static final String STR_IMAGE_POSITION_ID = "image_position_id";

    // Shared state
    public static Context context;
    public static boolean isBackStack = false;
    public static int adCount = 0;
    public static InterstitialAd interstitialAd;
    public static int interstitialFailedToLoadCount = 0;
    public static int INSERT_VIDEO_INDEX = 1;
    public static MediaPlayer ringtonePlayer;
    public static int playerLength = 0;
    public static String ringtoneUrl = "";
    public static String setAsRingtoneUrl = "";
    public static String ringtoneMenu = "";
}

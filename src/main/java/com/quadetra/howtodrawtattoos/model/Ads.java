package com.quadetra.howtodrawtattoos.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the server's ad settings. Every field is a String, including ad_show. Each field
 * is filled from the JSON key named in its SerializedName and stays null when that key is missing.
 */
public class Ads {
    @SerializedName("app_id")
    private String appId;
    @SerializedName("interstitial")
    private String interstitial;
    @SerializedName("splash")
    private String splash;
    @SerializedName("reward")
    private String reward;
    @SerializedName("banner")
    private String banner;
    @SerializedName("ad_show")
    private String adShow;
    @SerializedName("publisher_email")
    private String publisherEmail;
    @SerializedName("youtube_id")
    private String youtubeID;
    @SerializedName("privacy_policy")
    private String privacyPolicy;
    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;
    @SerializedName("admob_publisher_id")
    private String admobPublisherId;

    /**
     * The getters return the raw values with no defaults, so callers must handle null.
     */
    public String getAppId() {
        return appId;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public String getSplash() {
        return splash;
    }

    public String getReward() {
        return reward;
    }

    public String getBanner() {
        return banner;
    }

    public String getAdShow() {
        return adShow;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getAdmobPublisherId() {
        return admobPublisherId;
    }
}

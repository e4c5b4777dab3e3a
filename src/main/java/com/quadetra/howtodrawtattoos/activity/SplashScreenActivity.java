/*
 * Entry screen that initializes mobile ads, runs a consent check and may show a splash
 * interstitial before handing over to MainActivity. The hand-over happens right away when no
 * publisher ID or splash unit ID is stored, or later when the splash ad fails to load or is
 * closed.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.utils.Constant;

public class SplashScreenActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        String appId = Prefs.getString(Constant.AppID,"");
        // Mobile ads are initialized only when an app ID has been stored.
        if (!"".equals(appId)){
            MobileAds.initialize(this,appId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        String publisherID = Prefs.getString(Constant.ADMOB_PUBLISHER_ID, "");
        // With no publisher ID, the consent check and the splash ad are both skipped.
        if (!"".equals(publisherID)) {
            String privacyPolicyURL = Prefs.getString(Constant.PRIVACY_POLICY_URL, Constant.DEFAULT_PRIVACY_POLICY_URL);
            consentSDK = new ConsentSDK.Builder(this)
                    .addCustomLogTag("GDPR")
                    .addPrivacyPolicy(privacyPolicyURL)
                    .addPublisherId(Prefs.getString(Constant.ADMOB_PUBLISHER_ID, ""))
                    .build();
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The result of this call is not used; setupAds runs whatever the consent
                    // outcome.
                    ConsentSDK.isUserLocationWithinEea(SplashScreenActivity.this);
                    setupAds();
                }
            });
        } else {
            openMainActivity();
        }
    }

    private void setupAds() {
        interstitialAd = new InterstitialAd(this);

        String splashID = Prefs.getString(Constant.Splash,"");

        if (!"".equals(splashID)) {
            interstitialAd.setAdUnitId(splashID);
            interstitialAd.setAdListener(getInterstitialAdListener());

            AdRequest request = ConsentSDK.getAdRequest(this);
            interstitialAd.loadAd(request);
        } else {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent splashIntent = new Intent(this, MainActivity.class);
        startActivity(splashIntent);
        // finish removes the splash from the back stack, so pressing Back in MainActivity does not
        // return here.
        finish();
    }

    private AdListener getInterstitialAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads, so the splash waits only as long as the
                // load takes.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("SplashScreenActivity", "Interstitial failed to load : " + errorCode);
                // A failed load goes straight on to the main screen, so the app never waits on a
                // missing ad.
                openMainActivity();
            }

            @Override
            public void onAdClosed() {
                openMainActivity();
            }
        };
    }
}

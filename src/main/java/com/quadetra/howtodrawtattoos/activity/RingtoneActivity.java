/*
 * Shows a two-tab ringtone screen, with a list and favorites, under a toolbar with an Up button.
 * It adds a bottom banner only if MainActivity has already stored a banner unit in Prefs. It
 * handles the same file-access and contact-picker results as MainActivity, using the shared
 * Constant fields. It also pauses the shared static ringtone player when the screen leaves the
 * foreground and resumes it from the saved position on return.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;
import com.quadetra.howtodrawtattoos.fragment.RingtoneFavoriteFragment;
import com.quadetra.howtodrawtattoos.fragment.RingtoneListFragment;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.SetContactRingtoneTask;

import java.net.URLDecoder;

public class RingtoneActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout bannerContainer, relativeLayoutContent;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        // Replaces the shared static context, so the access dialog and other Constant.context
        // users now point to this screen.
        Constant.context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just run, so the action bar is present for the title and
        // Up-button calls.
        getSupportActionBar().setTitle(getResources().getString(R.string.activity_ringtone));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = findViewById(R.id.viewpager);

        bannerContainer = findViewById(R.id.banner_container);
        relativeLayoutContent = findViewById(R.id.relative_layout_content);

        setupAds();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setup View Pager
        setupViewPager(viewPager);

        // Setup Tab Layout
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    // Setup Ads
    private void setupAds() {
        // Unlike MainActivity, this runs no settings fetch or consent check. It reads the banner
        // id already in Prefs, so a first launch before that fetch completes gets no banner.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        String banner = Prefs.getString(Constant.Banner, "");
        if (!banner.isEmpty()) {
            //Setup GDPR banner
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(banner);
            adView.loadAd(adRequest);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer.addView(adView, layoutParams);

            //Setup banner layout
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                            viewPager.getLayoutParams();
                    int height = AdSize.SMART_BANNER.getHeightInPixels(RingtoneActivity.this);
                    // Gives the same bottom margin as the main screen: the banner's height in pixels.
                    params.setMargins(0, 0, 0, height);
                    viewPager.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the toolbar's Up arrow as a back press, which returns to the previous
                // screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The tab titles reuse the ringtone and favorite strings from the main screen.
        adapter.addFragment(new RingtoneListFragment(), getString(R.string.activity_ringtone));
        adapter.addFragment(new RingtoneFavoriteFragment(), getString(R.string.fragment_favorite_title));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Mirrors MainActivity's handler, because the contact picker or file-access request can be
        // started from either screen and each result comes back to the activity that launched it.
        switch (requestCode) {
            case 111: {
                new AlertDialog.Builder(Constant.context).setTitle("Access Already Allowed").setMessage("Please select the file you want to use as ringtone").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
            break;
            case 112:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri contactData = resultData.getData();
                    final Cursor c = getContentResolver().query(contactData,
                            new String[]{
                                    ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.LOOKUP_KEY
                            },
                            null, null, null);
                    if (c == null) {
                        break;
                    }

                    try {
                        if (c.moveToFirst()) {
                            final Uri uri = ContactsContract.Contacts.getLookupUri(
                                    c.getLong(0 /* _ID */),
                                    c.getString(1 /* LOOKUP_KEY */));
                            if (uri != null) {
                                final String url = Constant.setAsRingtoneUrl;
                                String fileName = null;
                                try {
                                    // Takes the file name from the decoded last path segment of
                                    // the shared ringtone URL. It stays null if decoding fails.
                                    fileName = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
                                } catch (Exception e) {

                                }

                                // Sets the contact URI before starting the download. Exceptions
                                // anywhere in the lookup are swallowed, so nothing reports a
                                // failure.
                                SetContactRingtoneTask contactDownloader = new SetContactRingtoneTask(getApplicationContext(), this);
                                contactDownloader.setContactUri(uri);
                                contactDownloader.downloadFile(url, fileName);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        c.close();
                    }
                }


                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause Ringtone
        if (Constant.ringtonePlayer != null) {
            if (Constant.ringtonePlayer.isPlaying()) {
                Constant.ringtonePlayer.pause();
                Constant.playerLength = Constant.ringtonePlayer.getCurrentPosition();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume Ringtone
        if (Constant.ringtonePlayer != null) {
            // Restarts any existing player that is not playing from the last saved position. For
            // example, a pause at 12000 ms resumes at 12000 ms.
            if (!Constant.ringtonePlayer.isPlaying()) {
                Constant.ringtonePlayer.seekTo(Constant.playerLength);
                Constant.ringtonePlayer.start();
            }
        }
    }
}

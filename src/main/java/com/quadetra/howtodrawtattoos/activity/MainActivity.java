/*
 * Builds the main screen: a nine-page ViewPager with tabs, a navigation drawer whose checked item
 * follows the current page, and an exit dialog shown on back press. At creation it starts two
 * asynchronous Retrofit calls. One stores ad and app settings in Prefs, then runs a consent check
 * whose callback loads the bottom banner. The other fills the exit dialog's app list. Static
 * fields in Constant are shared with other screens: the current context, the back-stack flag and
 * the ringtone URL. onActivityResult uses them to confirm file access or to download a ringtone
 * for a picked contact.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.ViewPagerAdapter;
import com.quadetra.howtodrawtattoos.fragment.AboutFragment;
import com.quadetra.howtodrawtattoos.fragment.CategoryFragment;
import com.quadetra.howtodrawtattoos.fragment.EmailSheetFragment;
import com.quadetra.howtodrawtattoos.fragment.ExitDialogFragment;
import com.quadetra.howtodrawtattoos.fragment.FavoriteFragment;
import com.quadetra.howtodrawtattoos.fragment.GifFragment;
import com.quadetra.howtodrawtattoos.fragment.HomeFragment;
import com.quadetra.howtodrawtattoos.fragment.MoreAppFragment;
import com.quadetra.howtodrawtattoos.fragment.PictureFragment;
import com.quadetra.howtodrawtattoos.fragment.RingtoneFragment;
import com.quadetra.howtodrawtattoos.fragment.VideoFragment;
import com.quadetra.howtodrawtattoos.fragment.WebViewDialogFragment;
import com.quadetra.howtodrawtattoos.model.Ads;
import com.quadetra.howtodrawtattoos.model.MoreApp;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.Helper;
import com.quadetra.howtodrawtattoos.utils.Injector;
import com.quadetra.howtodrawtattoos.utils.SetContactRingtoneTask;

import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own drawer listener, so every drawer tap goes through onNavigationItemSelected
 * below.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private FloatingActionButton fab;
    private DrawerLayout drawer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The banner container receives the AdView that loadBanner creates at run time; it stays empty
     * when no banner unit is stored.
     */
    RelativeLayout bannerContainer, relativeLayoutContent;
    AdView adView;
    /**
     * Created once in onCreate and reused on every back press. getMoreApps gives it an item list
     * later, so the list can still be empty when it is first shown.
     */
    private ExitDialogFragment exitDialog;
    CoordinatorLayout rootLayout;
    AppBarLayout appBarLayout;
    /**
     * A boxed flag that only mExitRunnable resets to false when it runs.
     */
    Boolean mRecentlyBackPressed = false;
    Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            mRecentlyBackPressed = false;
        }
    };
    Handler mExitHandler = new Handler();
    /**
     * Stays null unless the settings response carries a non-empty AdMob publisher id.
     */
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);

        bannerContainer = findViewById(R.id.banner_container);
        relativeLayoutContent = findViewById(R.id.relative_layout_content);
        // Static and shared, so whichever activity was created most recently is the context the
        // access dialog in onActivityResult is built on.
        Constant.context = this;

        // Returns at once, because the network call is enqueued. The banner appears only later,
        // after the response and the consent callback.
        setupAds();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button gets a listener but is hidden, so its Snackbar action cannot be reached from
        // the screen.
        fab.setVisibility(View.INVISIBLE);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Checks the first menu item at start to match page 0, which the pager shows first.
        navigationView.getMenu().getItem(0).setChecked(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Assumes menu item i matches page i. Selecting page 3, for example, checks the
                // fourth menu entry.
                navigationView.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Setup View Pager
        setupViewPager(viewPager);

        // Setup Tab Layout
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        try {
            // Reads the installed version name for the drawer header. A missing package only
            // prints the stack trace and leaves the header text unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            View headerView = navigationView.getHeaderView(0);
            TextView textViewVersion = headerView.findViewById(R.id.textview_version);
            textViewVersion.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        exitDialog = new ExitDialogFragment();
        exitDialog.setExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(MainActivity.this);
                // Ends the whole process right away, not only this activity.
                System.exit(0);
            }
        });
        exitDialog.setRateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(MainActivity.this);
                Helper.rateApp(MainActivity.this);
            }
        });

        // Get More App
        getMoreApps();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Handles back in this order: close an open drawer first, then pop one level if a screen
        // has set Constant.isBackStack, and otherwise ask to exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (
                Constant.isBackStack) {
            // Clears the flag before the default back handling runs. A second press therefore
            // reaches the exit dialog unless something sets the flag again.
            Constant.isBackStack = false;
            super.onBackPressed();
        } else {
            exitDialog.show(getSupportFragmentManager(), "exit_dialog");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Maps drawer items to page indexes set by setupViewPager. Page 6, the ringtone fragment,
        // has no drawer entry because nav_ringtone opens RingtoneActivity instead. Share, rate,
        // the two email sheets and the privacy policy open over the current page without changing
        // it.
        if (id == R.id.nav_home) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.nav_video) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.nav_picture) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.nav_category) {
            viewPager.setCurrentItem(3);
        } else if (id == R.id.nav_favorite) {
            viewPager.setCurrentItem(4);
        } else if (id == R.id.nav_moreapp) {
            viewPager.setCurrentItem(5);
        } else if (id == R.id.nav_gif) {
            viewPager.setCurrentItem(7);
        } else if (id == R.id.nav_share) {
            Helper.shareApp(this);
        } else if (id == R.id.nav_rate) {
            Helper.rateApp(this);
        } else if (id == R.id.nav_about) {
            viewPager.setCurrentItem(8);
        } else if (id == R.id.nav_suggestion) {
            EmailSheetFragment emailSheetFragment = new EmailSheetFragment();

            // Supply title and subject as arguments.
            Bundle args = new Bundle();
            // The suggestion sheet gets a title prefixed with "Form " and the plain menu label as
            // its subject, while the app-idea sheet below uses a fixed subject.
            args.putString("title", "Form " + getResources().getString(R.string.menu_suggestion));
            args.putString("subject", getResources().getString(R.string.menu_suggestion));
            emailSheetFragment.setArguments(args);

            emailSheetFragment.show(getSupportFragmentManager(), emailSheetFragment.getTag());
        } else if (id == R.id.nav_app_idea) {
            EmailSheetFragment emailSheetFragment = new EmailSheetFragment();

            // Supply title and subject as arguments.
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.menu_app_idea));
            args.putString("subject", "App Idea");
            emailSheetFragment.setArguments(args);

            emailSheetFragment.show(getSupportFragmentManager(), emailSheetFragment.getTag());
        } else if (id == R.id.nav_ringtone) {
            startActivity(new Intent(this, RingtoneActivity.class));
        } else if (id == R.id.nav_privacy_policy) {
            WebViewDialogFragment dialogFragment = new WebViewDialogFragment();
            dialogFragment.setTitle(getString(R.string.menu_privacy_policy));
            // Shows the policy text stored by setupAds. It is empty if the settings response has
            // not arrived yet.
            dialogFragment.setDescription(Prefs.getString(Constant.PRIVACY_POLICY, ""));
            dialogFragment.show(getSupportFragmentManager(), "privacy_policy");
        }

        // Closes the drawer for every item, even for actions that open another screen or dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The order of addFragment calls fixes the page indexes used in onNavigationItemSelected and
     * in the menu-check listener, so a reorder must be matched in both places.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), getString(R.string.fragment_home_title));
        adapter.addFragment(new VideoFragment(), getString(R.string.fragment_video_title));
        adapter.addFragment(new PictureFragment(), getString(R.string.fragment_picture_title));
        adapter.addFragment(new CategoryFragment(), getString(R.string.fragment_category_title));
        adapter.addFragment(new FavoriteFragment(), getString(R.string.fragment_favorite_title));
        adapter.addFragment(new MoreAppFragment(), getString(R.string.fragment_moreapp_title));
        adapter.addFragment(new RingtoneFragment(), getString(R.string.activity_ringtone));
        adapter.addFragment(new GifFragment(), getString(R.string.menu_gif));
        adapter.addFragment(new AboutFragment(), getString(R.string.fragment_about_title));
        viewPager.setAdapter(adapter);
    }

    // Setup Ads

    private void setupAds() {
        String packageName = getResources().getString(R.string.publisher_name);
        String fileNamePath = getResources().getString(R.string.ads_index);
        // Fetches the ad settings for this publisher's index file. A null body skips every write,
        // which keeps earlier stored values.
        Injector.adsService().getAds(packageName, fileNamePath).enqueue(new Callback<Ads>() {
            @Override
            public void onResponse(Call<Ads> call, Response<Ads> response) {
                if (response.body() != null) {
                    Prefs.putString(Constant.AppID, response.body().getAppId());
                    Prefs.putString(Constant.Interstitial, response.body().getInterstitial());
                    Prefs.putString(Constant.Splash, response.body().getSplash());
                    Prefs.putString(Constant.Reward, response.body().getReward());
                    Prefs.putString(Constant.Banner, response.body().getBanner());
                    // The ad-show value arrives as text and must be a decimal integer, because
                    // Integer.valueOf throws on anything else.
                    Prefs.putInt(Constant.AD_SHOW, Integer.valueOf(response.body().getAdShow()));
                    Prefs.putString(Constant.PUBLISHER_EMAIL, response.body().getPublisherEmail());
                    Prefs.putString(Constant.YOUTUBE_ID, response.body().getYoutubeID());
                    Prefs.putString(Constant.PRIVACY_POLICY, response.body().getPrivacyPolicy());
                    Prefs.putString(Constant.PRIVACY_POLICY_URL, response.body().getPrivacyPolicyUrl());
                    Prefs.putString(Constant.ADMOB_PUBLISHER_ID, response.body().getAdmobPublisherId());

                    String youtubeID = Prefs.getString(Constant.YOUTUBE_ID, "");
                    // Overrides the static YouTube key only when a non-empty id was stored.
                    // Otherwise the existing value in Constant is kept.
                    if (!Objects.equals(youtubeID, "")) {
                        Constant.YOUTUBE_API_KEY = youtubeID;
                    }

                    // Consent and the banner both depend on a publisher id. With an empty id no
                    // consent check runs and loadBanner is never called from here.
                    if (!Objects.equals(Prefs.getString(Constant.ADMOB_PUBLISHER_ID, ""), "")) {
                        String privacyPolicyUrl = Prefs.getString(Constant.PRIVACY_POLICY_URL, Constant.DEFAULT_PRIVACY_POLICY_URL);
                        consentSDK = new ConsentSDK.Builder(MainActivity.this)
                                .addCustomLogTag("GDPR")
                                .addPrivacyPolicy(privacyPolicyUrl)
                                .addPublisherId(Prefs.getString(Constant.ADMOB_PUBLISHER_ID, ""))
                                .build();

                        consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                            @Override
                            public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                                ConsentSDK.isUserLocationWithinEea(MainActivity.this);
                                // Loads the banner whatever the consent result is.
                                // ConsentSDK.getAdRequest in loadBanner builds the request to suit
                                // the stored consent.
                                loadBanner();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<Ads> call, Throwable t) {
                Log.e("Init Ads", t.getMessage());
            }
        });
    }

    private void loadBanner() {
        // Builds the AdView only when a banner unit id is stored, sizes it as a smart banner at
        // full width, and appends it to the container.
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
                // Runs after an ad is served and lifts the pager off the bottom by a margin so the
                // banner does not cover content.
                public void onAdLoaded() {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                            viewPager.getLayoutParams();
                    int height = AdSize.SMART_BANNER.getHeightInPixels(MainActivity.this);
                    // The margin is the banner's height in pixels.
                    params.setMargins(0, 0, 0, height);
                    viewPager.setLayoutParams(params);
                }
            });
        }
    }

    private void getMoreApps() {
        String packageName = getResources().getString(R.string.publisher_name);
        // Fetches this publisher's app list. A null or empty body leaves the exit dialog's list as
        // it was, and a failure only prints the stack trace.
        Injector.moreAppService().getApps(packageName).enqueue(new Callback<List<MoreApp>>() {
            @Override
            public void onResponse(Call<List<MoreApp>> call, Response<List<MoreApp>> response) {
                if (response.body() != null) {
                    if (response.body().size() > 0) {
                        exitDialog.setItemList(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MoreApp>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request 111 only shows a note that access is already granted. Request 112 returns from a
        // contact picker and sets the chosen contact's ringtone.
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
                    // Turns the picked contact into a lookup URI from its _ID and LOOKUP_KEY
                    // columns, which are read by index 0 and 1 in the projection order.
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
                                    // Uses the URL-decoded last path segment as the file name. For
                                    // example, ".../My%20Tone.mp3" becomes "My Tone.mp3". A
                                    // decoding error leaves the name null.
                                    fileName = URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
                                } catch (Exception e) {

                                }

                                // Passes the contact URI before starting the download, so the task
                                // knows which contact gets the file. Any exception in this block
                                // is caught and dropped, so a failure ends with no message.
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
}

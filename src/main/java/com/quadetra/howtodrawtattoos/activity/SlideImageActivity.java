/*
 * Shows the shared wallpaper list as a full-screen vertical pager and lets the user share, save,
 * set as wallpaper, favorite or like the current image from a floating action menu. Each page
 * change goes through showInterstitial, which may show a shared interstitial before itemSelected
 * reports a remote view and refreshes the favorite button. The position field is shared by most
 * handlers and is re-read from the pager before most uses. Pages can also move from a slideshow
 * toggled in the menu, and from shaking the device while the accelerometer listener is registered
 * between onResume and onPause. Banner and interstitial ads are set up at creation, and
 * interstitial loading is retried only a limited number of times.
 */
package com.quadetra.howtodrawtattoos.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.MyApp;
import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.SlideImageAdapter;
import com.quadetra.howtodrawtattoos.utils.Constant;
import com.quadetra.howtodrawtattoos.utils.DBHelper;
import com.quadetra.howtodrawtattoos.utils.Helper;
import com.quadetra.howtodrawtattoos.utils.Injector;
import com.quadetra.howtodrawtattoos.utils.SaveTask;
import com.quadetra.howtodrawtattoos.utils.SetAsWallpaperTask;
import com.quadetra.howtodrawtattoos.utils.ShareTask;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * Implements SensorEventListener itself so that onResume can register this activity for
 * accelerometer readings.
 */
public class SlideImageActivity extends AppCompatActivity implements SensorEventListener {

    FloatingActionButton fabShare,fabSetAs,fabFav,fabSave,fabLike;
    /**
     * position is the index the next action works on; TOTAL_IMAGE is the last valid index, not the
     * item count.
     */
    int position, TOTAL_IMAGE;
    /**
     * Flips on each accepted shake, so only every other shake advances the page.
     */
    private boolean checkImage=false;
    VerticalViewPager viewPager;
    RelativeLayout rootLayout;
    DBHelper dbHelper;
    /**
     * The slideshow menu item reads this to decide whether to start the timer or cancel it.
     */
    private boolean isSlideShowRunning=false;
    /**
     * Kept from onCreateOptionsMenu so the slideshow icon can be swapped between play and pause
     * later.
     */
    private Menu menu;
    String imageID;
    Handler handler;
    FloatingActionsMenu rightLabels;
    Runnable update;
    private ProgressDialog pDialog;

    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last accepted shake, used to ignore readings that come less than
     * 200 ms later.
     */
    private long lastUpdate;

    private AdView adView;
    private RelativeLayout bannerContainer;
    /**
     * Created by slideShow and cancelled by the menu toggle or by onDestroy; it stays null until
     * the first slideshow.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        rightLabels = findViewById(R.id.right_labels);
        fabShare = findViewById(R.id.fab_share);
        fabSetAs = findViewById(R.id.fab_setas);
        fabFav=findViewById(R.id.fab_fav);
        fabSave=findViewById(R.id.fab_save);
        fabLike=findViewById(R.id.fab_like);

        bannerContainer = findViewById(R.id.banner_container);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // From KitKat on, the window draws under the status bar, which would cover the toolbar, so
        // the toolbar gets a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                                                 (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
            toolbar.setLayoutParams(layoutParams);
        }

        dbHelper = new DBHelper(this);
        // Start index passed by the launching screen, or 0 if none was given.
        position = getIntent().getIntExtra(Constant.STR_IMAGE_POSITION_ID,0);
        // This is the last index: with 10 wallpapers it is 9, and an empty list gives -1.
        TOTAL_IMAGE = MyApp.wallpaperList.getWallpaperItems().size()-1;
        viewPager = findViewById(R.id.image_slider);
        // The listener is registered before setCurrentItem, so moving to a non-zero start index is
        // handled by onPageSelected like any other page change.
        viewPager.setOnPageChangeListener(getViewPagerPageChangeListener());
        handler = new Handler();
        // The adapter shows the same list that every action indexes into, so a pager index is also
        // an index into wallpaperList.
        SlideImageAdapter mAdapter=new SlideImageAdapter(this,MyApp.wallpaperList.getWallpaperItems());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(position);
        // Opening at index 0 leaves the pager where it already is, so no page-selected event
        // arrives; the first page's view count and favorite state are set here instead.
        if (position == 0) {
            itemSelected(position);
        }

        // The sensor manager is only fetched here; listening starts in onResume.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        lastUpdate = System.currentTimeMillis();

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(SlideImageActivity.this);
                share(v);
            }
        });

        fabSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(SlideImageActivity.this);
                setAs(v);
            }
        });

        fabFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(SlideImageActivity.this);
                favorite(v);
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(SlideImageActivity.this);
                save(v);
            }
        });

        fabLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(SlideImageActivity.this);
                like(v);
            }
        });

        // setupAds already ends with a call to loadAds, so loadAds runs twice during creation.
        setupAds();
        loadAds();

        Toast.makeText(SlideImageActivity.this, "Swipe Up/Down To Move Page",Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch that starts outside the expanded floating menu collapses it, and the event is
        // still passed on below, so the page underneath also receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (rightLabels.isExpanded()) {
                Rect outRect = new Rect();
                rightLabels.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY()))
                    rightLabels.collapse();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Toggles the slideshow. The icon change uses menu.getItem(0), so this relies on the
            // slideshow action being the first item in slide_image_menu.
            case R.id.action_slideshow:
                Helper.clickSound(this);
                if (isSlideShowRunning) {
                    timer.cancel();
                    isSlideShowRunning = false;
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow));
                    Toast.makeText(this, "Stop Slideshow", Toast.LENGTH_SHORT).show();
                } else {
                    slideShow();
                    isSlideShowRunning = true;
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                    Toast.makeText(this, "Start Slideshow", Toast.LENGTH_SHORT).show();
                }
                // Breaks out to the superclass, whose result is returned for this item too.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.slide_image_menu, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Starts the auto-advance. A java.util.Timer runs its task on a background thread, so each
     * tick posts to a main-thread Handler because the pager may only be moved on the UI thread.
     * The first tick comes after 500 ms, then one every 3000 ms, until the timer is cancelled from
     * the menu or when the screen is destroyed.
     */
    public void slideShow(){
        final Handler handler = new Handler();
        final Runnable nextPage = new Runnable() {
            public void run() {
                // TOTAL_IMAGE is the last index (size - 1). From the last page the pager goes back
                // to index 0. For example, with 5 items TOTAL_IMAGE is 4, and from page 4 the next
                // page is 0.
                position = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position == TOTAL_IMAGE ? 0 : position+1,true);
            }
        };

        // Each call creates a new Timer and overwrites the field; the menu toggle calls this only
        // when no slideshow is running.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                handler.post(nextPage);
            }
        }, 500, 3000);
    }

    /**
     * Requests the storage permissions through Dexter; the download runs only if every requested
     * permission is granted.
     */
    public void save(final View v){
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    position = viewPager.getCurrentItem();
                    String fileName = null;
                    try {
                        // The file name is the last segment of the image URL's path, URL-decoded,
                        // so a path ending in /dragon%20arm.png saves as "dragon arm.png". If the
                        // URL is malformed or cannot be decoded, the error is only printed and
                        // nothing is downloaded.
                        URL url = new URL(MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage());
                        String wallpaperName = url.getPath();
                        fileName = URLDecoder.decode(wallpaperName.substring(wallpaperName.lastIndexOf('/') + 1),"UTF-8");
                        new SaveTask().downloadFile(SlideImageActivity.this, MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage(),fileName);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if(!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }
            }
            // Left empty, so nothing extra is shown when Dexter reports that a rationale is due.
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();

    }

    public void share(final View v){
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Unlike save, this runs whatever the permission report says, and passes the
                // current image URL to ShareTask.
                position = viewPager.getCurrentItem();
                new ShareTask(SlideImageActivity.this).execute(MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage());
                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if(!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }
            }

            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();
    }

    public void like(View view){
        // The dialog cannot be cancelled, so it stays on screen until one of the Retrofit
        // callbacks below dismisses it.
        pDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Please Wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        position = viewPager.getCurrentItem();

        String publisherID = getResources().getString(R.string.publisher_name);
        // The service gets the package name with dots turned into dashes, so
        // com.quadetra.howtodrawtattoos becomes com-quadetra-howtodrawtattoos, and it gets the
        // image URL as the image name.
        String packageName = getPackageName().replace('.','-');
        String imageName = MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage();

        Call<com.quadetra.howtodrawtattoos.model.Response> responseCall = Injector.wallpaperService().addLike(publisherID,packageName,imageName);
        responseCall.enqueue(new retrofit2.Callback<com.quadetra.howtodrawtattoos.model.Response>() {
            @Override
            public void onResponse(Call<com.quadetra.howtodrawtattoos.model.Response> call, retrofit2.Response<com.quadetra.howtodrawtattoos.model.Response> response) {
                // Retrofit calls onResponse for any HTTP response, including error codes, so the
                // thanks toast appears whenever the server answered at all.
                Log.e("SLIDEIMAGEACTIVITY",response.message());

                pDialog.dismiss();
                Toast.makeText(SlideImageActivity.this, "Thanks for your likes", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<com.quadetra.howtodrawtattoos.model.Response> call, Throwable t) {
                // On a network failure the dialog is closed and the user sees no message.
                pDialog.dismiss();
                t.printStackTrace();
            }
        });

        if (rightLabels.isExpanded()) {

            Rect outRect = new Rect();
            rightLabels.getGlobalVisibleRect(outRect);

            if(!outRect.contains(view.getRight(), view.getRight())) {
                rightLabels.collapse();
            }
        }
    }

    public void setAs(final View v){
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Like share, this runs whatever the permission report says, and passes the
                // current image URL to SetAsWallpaperTask.
                position = viewPager.getCurrentItem();
                new SetAsWallpaperTask(SlideImageActivity.this).execute(MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage());
                if (rightLabels.isExpanded()) {
                    Rect outRect = new Rect();
                    rightLabels.getGlobalVisibleRect(outRect);
                    if(!outRect.contains(v.getRight(), v.getRight()))
                        rightLabels.collapse();
                }

            }

            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();
    }

    /**
     * Acts only while the floating menu is expanded. It uses the position field as last set by a
     * page change or another action, not a fresh read of the pager, toggles that id in the
     * favorites database and switches the button's label and icon to match.
     */
    private void favorite (View v) {
        if (rightLabels.isExpanded()) {
            String id = MyApp.wallpaperList.getWallpaperItems().get(position).getId();
            if (dbHelper.isFavorite(id)) {
                dbHelper.removeFromFav(id);
                fabFav.setTitle(getResources().getString(R.string.floating_button_favorite));
                fabFav.setIconDrawable(getResources().getDrawable(R.drawable.fav));
                Toast.makeText(SlideImageActivity.this, getResources().getString(R.string.message_remove_favorite), Toast.LENGTH_SHORT).show();
            } else {
                dbHelper.addToFav(id);
                fabFav.setTitle(getResources().getString(R.string.floating_button_remove_favorite));
                fabFav.setIconDrawable(getResources().getDrawable(R.drawable.fav_hover));
                Toast.makeText(SlideImageActivity.this, getResources().getString(R.string.message_added_favorite), Toast.LENGTH_SHORT).show();
            }

            if (rightLabels.isExpanded()) {
                Rect outRect = new Rect();
                rightLabels.getGlobalVisibleRect(outRect);
                rightLabels.collapse();
            }
        }
    }

    private void showInterstitial(final int pos) {

        // adCount is held in Constant, so it counts page changes across the app. With an AD_SHOW
        // of 3, an ad is considered on the 3rd, 6th and 9th change. In every branch itemSelected
        // still runs for the new page; when the ad is shown, that waits until the ad is closed.
        Constant.adCount++;
        int adShow = Prefs.getInt(Constant.AD_SHOW, Constant.DefaultAdShow);
        if (Constant.adCount % adShow == 0) {
            if (Constant.interstitialAd != null) {
                if (Constant.interstitialAd.isLoaded()) {
                    Constant.interstitialAd.show();
                    // After the ad closes, a fresh interstitial is requested for the next turn,
                    // and then the page's data is refreshed.
                    Constant.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadAds();
                            itemSelected(pos);
                            super.onAdClosed();
                        }
                    });
                } else {
                    itemSelected(pos);
                }
            } else {
                itemSelected(pos);
            }
        } else {
            itemSelected(pos);
        }
    }

    /**
     * position is read from the pager, so addViewCount reports the visible page, while the
     * favorite state is looked up for the given index.
     */
    public void itemSelected(int index){
        position = viewPager.getCurrentItem();
        addViewCount();
        String id = MyApp.wallpaperList.getWallpaperItems().get(index).getId();
        if (dbHelper.isFavorite(id)) {
            fabFav.setTitle(getResources().getString(R.string.floating_button_remove_favorite));
            fabFav.setIconDrawable(getResources().getDrawable(R.drawable.fav_hover));
        } else {
            fabFav.setTitle(getResources().getString(R.string.floating_button_favorite));
            fabFav.setIconDrawable(getResources().getDrawable(R.drawable.fav));
        }
    }

    /**
     * Reports one view of the image at position without waiting: the response is only logged and a
     * failure only prints a stack trace, so the UI never blocks on it.
     */
    public void addViewCount(){
        String publisherID = getResources().getString(R.string.publisher_name);
        String packageName = getPackageName().replace('.','-');
        String imageName = MyApp.wallpaperList.getWallpaperItems().get(position).getWallpaperImage();

        Call<com.quadetra.howtodrawtattoos.model.Response> responseCall = Injector.wallpaperService().addView(publisherID,packageName,imageName);
        responseCall.enqueue(new retrofit2.Callback<com.quadetra.howtodrawtattoos.model.Response>() {
            @Override
            public void onResponse(Call<com.quadetra.howtodrawtattoos.model.Response> call, retrofit2.Response<com.quadetra.howtodrawtattoos.model.Response> response) {
                Log.e("SLIDEIMAGEACTIVITY",response.message());
            }

            @Override
            public void onFailure(Call<com.quadetra.howtodrawtattoos.model.Response> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The banner is created only when a banner unit ID has been stored; with an empty ID the
     * container stays empty. SMART_BANNER sizes the ad to the screen width.
     */
    public void setupAds() {
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        String bannerID = Prefs.getString(Constant.Banner,"");

        if (!bannerID.isEmpty()) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerID);

            adView.loadAd(adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            bannerContainer.addView(adView, params);
        }

        loadAds();
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels. It returns 0 when the resource
     * is not found, which leaves the toolbar with no top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public ViewPager.OnPageChangeListener getViewPagerPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change, whether from a swipe, the slideshow or a shake, goes through
                // the interstitial counter before the page's data is refreshed.
                showInterstitial(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only accelerometer events are handled, which matches the one sensor registered in
        // onResume.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        // Movement
        float x = values[0];
        float y = values[1];
        float z = values[2];

        // This is the squared total acceleration divided by gravity squared, which avoids a square
        // root. A phone at rest gives about 1, and the threshold of 2 means roughly 1.41 g or
        // more. For example, x=12, y=8, z=0 gives (144+64)/96.2 ≈ 2.16, which counts as a shake.
        float accelerationRatioSquared = (x * x + y * y + z * z)
                / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        long actualTime = System.currentTimeMillis();

        if (accelerationRatioSquared >= 2)
        {
            // A shake less than 200 ms after the last accepted one is dropped, so a burst of
            // readings from one physical shake moves the page at most once.
            if (actualTime - lastUpdate < 200) {
                return;
            }
            lastUpdate = actualTime;

            // checkImage starts false, so the first accepted shake advances, the next only
            // re-selects the current page, and so on.
            if (checkImage) {
                position = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);
            } else {
                position = viewPager.getCurrentItem();
                position++;

                // Unlike the slideshow, a shake on the last page stays there instead of wrapping
                // to 0.
                if(position > TOTAL_IMAGE) {
                    position = TOTAL_IMAGE;
                }

                viewPager.setCurrentItem(position);
            }
            checkImage = !checkImage;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register this class as a listener for the accelerometer sensor
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        // unregister listener
        super.onPause();
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(update);
        sensorManager.unregisterListener(this);
        // timer is null if no slideshow was ever started; cancelling it stops further ticks from
        // posting page changes after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;

    public void loadAds() {
        // && binds tighter than ||, so this reads as "an ad exists and is still loading, or more
        // than 8 loads have failed". In either case no new request is made, and the current page
        // is refreshed through itemSelected instead.
        if (Constant.interstitialAd != null && Constant.interstitialAd.isLoading() || Constant.interstitialFailedToLoadCount > 8) {

            itemSelected(position);

        } else {
            String interstitialID = Prefs.getString(Constant.Interstitial, "");

            // This replaces the shared interstitial in Constant, which showInterstitial reads on
            // later page changes.
            Constant.interstitialAd = new InterstitialAd(this);
            Constant.interstitialAd.setAdUnitId(interstitialID);
            Constant.interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
            Constant.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    // Each failure raises the shared counter and retries at once. When the counter
                    // passes 8, retries stop, and later loadAds calls skip loading altogether.
                    Constant.interstitialFailedToLoadCount++;
                    if (Constant.interstitialFailedToLoadCount <= 8) {
                        loadAds();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("Wallpaper Adapter", "Interstitial Successfully Loaded");
                }
            });
        }
    }
}

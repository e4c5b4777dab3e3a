package com.quadetra.howtodrawtattoos;

import android.app.Application;
import android.content.ContextWrapper;

import com.pixplicity.easyprefs.library.Prefs;
import com.quadetra.howtodrawtattoos.model.Gif;
import com.quadetra.howtodrawtattoos.model.WallpaperList;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

    /**
     * The wallpapers the slide viewer pages through, filled by the list that opens it.
     */
    public static WallpaperList wallpaperList = new WallpaperList();
    /**
     * The GIFs the GIF pager pages through, handed over by the GIF grid.
     */
    public static List<Gif> gifList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
        Injector.baseUrl = getString(R.string.server_url);
    }
}

/*
 * Builds one Retrofit instance on first use, with the Gson converter and baseUrl. Each accessor
 * creates its service interface from that shared instance. baseUrl must be set before the first
 * accessor call, because changing it later has no effect on the instance already built.
 */
package com.quadetra.howtodrawtattoos.utils;

import com.quadetra.howtodrawtattoos.service.AdsService;
import com.quadetra.howtodrawtattoos.service.GifService;
import com.quadetra.howtodrawtattoos.service.MoreAppService;
import com.quadetra.howtodrawtattoos.service.RingtoneService;
import com.quadetra.howtodrawtattoos.service.VideoService;
import com.quadetra.howtodrawtattoos.service.WallpaperService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the Retrofit services of the content server.
 */
public class Injector {

    /**
     * The server address: the server_url setting, read by MyApp.
     */
    public static String baseUrl;
    private static Retrofit retrofit;

    /**
     * synchronized so that two threads making the first call do not build two instances. Retrofit
     * rejects a base URL whose path does not end in "/".
     */
    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static AdsService adsService() {
        // create returns a new proxy on each call, and all of them share the one Retrofit.
        return retrofit().create(AdsService.class);
    }

    public static MoreAppService moreAppService() {
        return retrofit().create(MoreAppService.class);
    }

    public static WallpaperService wallpaperService() {
        return retrofit().create(WallpaperService.class);
    }

    public static VideoService videoService() {
        return retrofit().create(VideoService.class);
    }

    public static GifService gifService() {
        return retrofit().create(GifService.class);
    }

    public static RingtoneService ringtoneService() {
        return retrofit().create(RingtoneService.class);
    }
}

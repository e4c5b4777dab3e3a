package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.Video;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit request for the video list of one publisher and app, read into a list of Video.
 */
public interface VideoService {
    @GET("videos/{publisher}/{app}")
    Call<List<Video>> getVideo(@Path("publisher") String publisher, @Path("app") String app);
}

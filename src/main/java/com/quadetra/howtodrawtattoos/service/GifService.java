package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.Gif;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit request for the GIF list of one publisher and app, read into a list of Gif.
 */
public interface GifService {
    @GET("gifs/{publisher}/{app}")
    Call<List<Gif>> getGif(@Path("publisher") String publisher, @Path("app") String app);
}

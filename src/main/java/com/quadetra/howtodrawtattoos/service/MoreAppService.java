package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.MoreApp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit request for the publisher's apps. Only the publisher is in the path.
 */
public interface MoreAppService {
    @GET("apps/{publisher}")
    Call<List<MoreApp>> getApps(@Path("publisher") String publisher);
}

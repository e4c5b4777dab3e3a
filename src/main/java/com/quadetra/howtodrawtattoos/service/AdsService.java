package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.Ads;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit request for the ad settings. Both path values are placed into
 * ads/{publisher}/{indexFile}, and the answer is read into Ads.
 */
public interface AdsService {
    @GET("ads/{publisher}/{indexFile}")
    Call<Ads> getAds(@Path("publisher") String publisher, @Path("indexFile") String indexFile);
}

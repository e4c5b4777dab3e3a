package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.Response;
import com.quadetra.howtodrawtattoos.model.Ringtone;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit requests for the ringtone list and the two counters. The list is fetched by publisher
 * and app. The like and download posts send the ringtone's URL as a form field, and their answers
 * are read into the empty Response type.
 */
public interface RingtoneService {
    @GET("ringtones/{publisher}/{app}")
    Call<List<Ringtone>> getRingtone(@Path("publisher") String publisher, @Path("app") String app);

    /**
     * FormUrlEncoded sends the url field in a form-encoded body.
     */
    @FormUrlEncoded
    @POST("ringtone/like")
    Call<Response> addLike(@Field("url") String url);

    @FormUrlEncoded
    @POST("ringtone/download")
    Call<Response> addDownload(@Field("url") String url);
}

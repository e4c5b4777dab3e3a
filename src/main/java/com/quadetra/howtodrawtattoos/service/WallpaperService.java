package com.quadetra.howtodrawtattoos.service;

import com.quadetra.howtodrawtattoos.model.Category;
import com.quadetra.howtodrawtattoos.model.Response;
import com.quadetra.howtodrawtattoos.model.WallpaperList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit requests for categories, a single category, all wallpapers, and the like and view
 * counters. Every path starts with publisher and app, which callers build as in
 * ListPageFragment.getData. The two counter posts send an id as a form field and read the answer
 * into the empty Response type.
 */
public interface WallpaperService {
    @GET("categories/{publisher}/{app}")
    Call<List<Category>> getCategory(@Path("publisher") String publisher, @Path("app") String app);

    /**
     * cid is a category's id, as Category.getCid returns it; the answer carries that category's
     * wallpapers and videos.
     */
    @GET("category/{publisher}/{app}/{cid}")
    Call<Category> getWallpaperByCatID(@Path("publisher") String publisher, @Path("app") String app, @Path("cid") String cid);

    @GET("wallpapers/{publisher}/{app}")
    Call<WallpaperList> getWallpaper(@Path("publisher") String publisher, @Path("app") String app);

    /**
     * id: a wallpaper's image URL or a video's YouTube id.
     */
    @FormUrlEncoded
    @POST("like/{publisher}/{app}")
    Call<Response> addLike(@Path("publisher") String publisher, @Path("app") String app, @Field("id") String id);

    /**
     * Takes the same kind of id as addLike.
     */
    @FormUrlEncoded
    @POST("view/{publisher}/{app}")
    Call<Response> addView(@Path("publisher") String publisher, @Path("app") String app, @Field("id") String id);
}

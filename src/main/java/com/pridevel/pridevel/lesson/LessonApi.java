package com.pridevel.pridevel.lesson;

import com.pridevel.pridevel.model.Lesson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Retrofit endpoint for one lesson of an online course, with its blocks; takes a full
 * "Bearer ..." header value.
 */
public interface LessonApi {
    /**
     * The header value must already include "Bearer ". Retrofit URL-encodes the slug into the
     * path.
     */
    @GET("lesson/{slug}")
    Call<Lesson> getLesson(@Header("Authorization") String authorizationString,
                           @Path("slug") String slug);
}

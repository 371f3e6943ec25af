package com.pridevel.pridevel.resource;

import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the online quiz library; each takes a full "Bearer ..." header value.
 */
public interface QuizApi {

    /**
     * publicOnly 1 lists the public quizzes, 0 the signed-in user's own; a null search lists all.
     */
    @GET("resource/quizzes")
    Call<PagedResponse> getQuizzes(@Header("Authorization") String authorizationString,
                                   @Query("page") String page,
                                   @Query("public") int publicOnly,
                                   @Query("search") String search);

    @GET("resource/quizzes/{id}")
    Call<Quiz> getQuiz(@Header("Authorization") String authorizationString, @Path("id") String id);

    /**
     * The slug is the last part of a quiz's shareable link; on a refusal statusOf reads the body's
     * error_code.
     */
    @GET("resource/quizzes/slug/{slug}")
    Call<Quiz> getQuizBySlug(@Header("Authorization") String authorizationString, @Path("slug") String slug);

    /**
     * A quiz with an id updates that quiz; the reply is the stored quiz with its new ids.
     */
    @POST("resource/quizzes")
    Call<Quiz> uploadQuiz(@Header("Authorization") String authorizationString,
                          @Query("public") int isPublic,
                          @Body Quiz quiz);

    /**
     * Only the status matters: QuizRepository.send counts any 2xx as stored.
     */
    @POST("resource/images")
    Call<Void> uploadImage(@Header("Authorization") String authorizationString, @Body ImagePayload image);

    /**
     * Same payload shape as images; the name must be the one the quiz refers to the file by.
     */
    @POST("resource/audio")
    Call<Void> uploadAudio(@Header("Authorization") String authorizationString, @Body ImagePayload audio);
}

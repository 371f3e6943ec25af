package com.pridevel.pridevel.lesson;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.network.ApiClient;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one lesson of an online course from the API by its slug.
 */
public class LessonLoader extends ApiClient {

    public LessonLoader(Context context) {
        super(context);
    }

    /**
     * Passes the raw status with the lesson (null unless 200), or -1 on failure, to the callback,
     * together with the row that asked.
     */
    public void loadLesson(String slug, final Context context, final LessonCallback callback,
                           final LockableLessonAdapter.LockableLessonHolder holder) {
        // The token is read at call time, so each load uses whatever token AuthDao holds then.
        Call<Lesson> lessonCall = apiRetrofit.create(LessonApi.class).getLesson("Bearer " + AuthDao.accessToken, slug);

        // On Android, Retrofit runs both callbacks on the main thread.
        lessonCall.enqueue(new Callback<Lesson>() {
            @Override
            public void onResponse(@NonNull Call<Lesson> call, @NonNull Response<Lesson> response) {
                // Every status reaches the callback, including errors, where the body is null.
                callback.onLessonLoaded(context, response.code(), response.body(), holder);
            }

            @Override
            public void onFailure(@NonNull Call<Lesson> call, @NonNull Throwable t) {
                // -1 marks a failure with no HTTP answer, such as a network or parsing error.
                callback.onLessonLoaded(context, -1, null, holder);
            }
        });
    }
}

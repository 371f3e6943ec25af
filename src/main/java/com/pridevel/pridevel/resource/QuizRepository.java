package com.pridevel.pridevel.resource;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.helpers.FileNames;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.network.ApiClient;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The online quiz library: pages of quizzes, a quiz by id or by link, and uploads of quizzes and
 * their media. Results reach the QuizCallbacks on the main thread, where ApiClient's Retrofit
 * calls back; the media uploads are blocking and run on the caller's (background) thread.
 */
public class QuizRepository extends ApiClient {

    public QuizRepository(Context context) {
        super(context);
    }

    /** The body of a refused request: the app's code for the refusal. */
    private static class ErrorReply {
        @SerializedName("error_code")
        int errorCode;
    }

    /**
     * Builds the endpoint proxy from ApiClient's apiRetrofit on every call.
     */
    private QuizApi api() {
        return apiRetrofit.create(QuizApi.class);
    }

    /**
     * Read on each request, so a new sign-in applies from the next call on.
     */
    private static String authorization() {
        return "Bearer " + AuthDao.accessToken;
    }

    /**
     * A null page asks for the first; an empty query counts as none.
     */
    public void loadQuizPage(final Context context, final QuizCallbacks callback, String page, final Boolean publicOnly, String query, final View view) {
        // The callback learns that a load is starting before the request is queued.
        callback.onVisibilityChanged(false, view);
        // Retrofit leaves out a null @Query, so the server gets no search parameter rather than an
        // empty one.
        if (query != null && query.isEmpty()) {
            query = null;
        }
        // publicOnly must not be null: it is unboxed to send 1 or 0.
        api().getQuizzes(authorization(), page == null ? "1" : page, publicOnly ? 1 : 0, query).enqueue(new Callback<PagedResponse>() {
            @Override
            public void onResponse(@NonNull Call<PagedResponse> call, @NonNull Response<PagedResponse> response) {
                // Every HTTP reply lands here, errors included; the body is null unless the status
                // is 2xx.
                callback.onPageResult(context, response.code(), response.body(), publicOnly, view);
            }

            @Override
            public void onFailure(@NonNull Call<PagedResponse> call, @NonNull Throwable t) {
                // -1 stands for no usable reply: a network failure or a body that could not be
                // parsed.
                callback.onPageResult(context, -1, null, publicOnly, view);
            }
        });
    }

    public void downloadQuiz(Activity activity, String id, QuizCallbacks callback) {
        fetch(activity, api().getQuiz(authorization(), id), callback);
    }

    /**
     * A quiz to play: the same quiz by id as a download.
     */
    public void startQuiz(Activity activity, String id, QuizCallbacks callback) {
        downloadQuiz(activity, id, callback);
    }

    /**
     * A quiz by the slug of its shareable link; a refusal reports the server's app code.
     */
    public void fetchResource(Activity activity, String slug, QuizCallbacks callback) {
        fetch(activity, api().getQuizBySlug(authorization(), slug), callback);
    }

    private void fetch(final Context context, Call<Quiz> call, final QuizCallbacks callback) {
        call.enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(@NonNull Call<Quiz> call, @NonNull Response<Quiz> response) {
                // statusOf may replace the HTTP status with the server's app code, so callbacks
                // cannot assume an HTTP value.
                callback.onDownloadComplete(context, statusOf(response), response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Quiz> call, @NonNull Throwable t) {
                callback.onDownloadComplete(context, -1, null);
            }
        });
    }

    public void uploadQuiz(final Activity activity, Quiz quiz, Boolean isPublic, final QuizCallbacks callback) {
        // isPublic must not be null: it is unboxed to 1 or 0.
        api().uploadQuiz(authorization(), isPublic ? 1 : 0, quiz).enqueue(new Callback<Quiz>() {
            @Override
            public void onResponse(@NonNull Call<Quiz> call, @NonNull Response<Quiz> response) {
                Quiz uploaded = response.body();
                // The slug is null whenever the body is, as on any non-2xx reply.
                callback.onUploadResult(activity, response.code(), uploaded, uploaded == null ? null : uploaded.slug);
            }

            @Override
            public void onFailure(@NonNull Call<Quiz> call, @NonNull Throwable t) {
                callback.onUploadResult(activity, -1, null, null);
            }
        });
    }

    /**
     * Blocking; true when the server stored the image.
     */
    public boolean uploadImage(Context context, ImagePayload image) {
        return send(api().uploadImage(authorization(), image));
    }

    /**
     * Blocking: sends the audio file under its file name, the name the quiz refers to it by.
     */
    public boolean uploadAudio(String path) {
        byte[] bytes;
        // The whole file is read into memory; Base64 adds about a third, e.g. 3 MB of audio goes
        // out as about 4 MB of text.
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            bytes = source.readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as a failed upload, and nothing is sent.
            return false;
        }
        ImagePayload audio = new ImagePayload();
        audio.name = FileNames.fileNameFromUrl(path);
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON string.
        audio.data = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return send(api().uploadAudio(authorization(), audio));
    }

    /**
     * Blocking, so never on the main thread. Any 2xx is success; a network error is failure.
     */
    private static boolean send(Call<Void> call) {
        try {
            return call.execute().isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The HTTP status, or for a refusal the app code its body carries.
     */
    private static int statusOf(Response<?> response) {
        // Only non-2xx replies that carry a body are examined.
        if (!response.isSuccessful() && response.errorBody() != null) {
            try {
                // string() consumes the error body, so it can be read only once.
                ErrorReply reply = new Gson().fromJson(response.errorBody().string(), ErrorReply.class);
                // A body without error_code leaves 0, which falls back to the HTTP status.
                if (reply != null && reply.errorCode != 0) {
                    return reply.errorCode;
                }
            } catch (Exception ignored) {
            }
        }
        return response.code();
    }
}

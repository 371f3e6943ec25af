/*
 * Base for network clients. The constructor builds three Retrofit instances that share one Gson
 * setup and a main-thread callback executor. apiRetrofit and webRetrofit use OkHttp clients fitted
 * with a TokenAuthenticator, so a 401 leads to a token refresh and a retry. plainRetrofit has no
 * authenticator and serves calls that must not loop into that refresh. Every client sends an
 * Accept: application/json header and waits up to 100 seconds to connect and to read.
 */
package com.pridevel.pridevel.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.network.auth.TokenAuthenticator;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setLenient()
            .create();
    /**
     * Callbacks run on the main thread, as Retrofit does on a device; on a plain JVM host it
     * would run them on OkHttp's threads.
     */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
    protected Retrofit webRetrofit;
    protected Retrofit apiRetrofit;
    protected Retrofit plainRetrofit;

    public ApiClient(Context context) {
        // Versioned endpoints resolve under "api/v4/" on the server root, and relative paths in
        // service interfaces are appended to it.
        apiRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl() + "api/v4/")
                .client(buildAuthenticatedClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainThread)
                .build();

        // buildAuthenticatedClient builds a new OkHttpClient on each call, so apiRetrofit and
        // webRetrofit do not share a client or a connection pool.
        webRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(buildAuthenticatedClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainThread)
                .build();

        // With no authenticator here, a 401 goes straight back to the caller instead of starting a
        // token refresh.
        plainRetrofit = new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(buildPlainClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(mainThread)
                .build();
    }

    /**
     * Server root, ending in "/"; the system property "pridevel.server" overrides it.
     */
    public static String serverUrl() {
        return System.getProperty("pridevel.server", "https://studyapp.example/");
    }

    /**
     * Each call makes a new authenticator, which counts its retries per request.
     */
    private static OkHttpClient buildAuthenticatedClient(Context context) {
        TokenAuthenticator authenticator = new TokenAuthenticator(context);
        OkHttpClient.Builder client = newClientBuilder(context);

        client.authenticator(authenticator);
        return client.build();
    }

    /**
     * Public so that TokenAuthenticator can make its token calls on a client that has no
     * authenticator of its own.
     */
    public static OkHttpClient buildPlainClient(Context context) {
        return newClientBuilder(context).build();
    }

    private static OkHttpClient.Builder newClientBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                        // Request objects are immutable, so a copy is built with the header added
                        // and passed down the chain.
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Accept", "application/json")
                                .build();

                        return chain.proceed(request);
                    }
                });

        return builder;
    }
}

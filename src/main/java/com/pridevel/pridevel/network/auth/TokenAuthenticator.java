/*
 * OkHttp calls authenticate when a response comes back 401. The method gets a new access token
 * synchronously and returns the original request with a fresh Bearer header for OkHttp to retry.
 * It refreshes with the stored refresh token when there is one; otherwise it signs the player out
 * and fetches a guest token. The token calls go through a separate Retrofit built on ApiClient's
 * plain client, so their own 401s never re-enter this authenticator.
 */
package com.pridevel.pridevel.network.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.network.ApiClient;
import com.pridevel.pridevel.auth.ClientCredentialsRequest;
import com.pridevel.pridevel.auth.RefreshTokenRequest;

import java.io.IOException;

import javax.annotation.Nonnull;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TokenAuthenticator implements Authenticator {

    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setLenient()
            .create();

    /**
     * After two refresh attempts in a row for one request the next challenge throws, which stops
     * endless 401 loops.
     */
    private final int maxRetries = 2;
    private Context context;

    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
        final AuthService service;

        // Counted per request, from the chain of 401s that led to this one.
        int retryCount = 0;
        // Each earlier response in the chain stands for one retry already made. Example: the first
        // 401 has no prior response, so the count is 0 and a refresh runs. The second has one
        // prior, so the count is 1 and it refreshes again. The third has two priors, so it throws.
        for (Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse()) {
            retryCount += 1;
        }
        if (retryCount >= maxRetries) {
            // Throwing makes the original call fail instead of being retried.
            throw new IOException();
        }

        // No callback executor is needed, because the token calls below run with execute on this
        // OkHttp thread.
        service = new Retrofit.Builder()
                .client(ApiClient.buildPlainClient(context))
                .baseUrl(ApiClient.serverUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(AuthService.class);

        String refreshToken = AuthDao.getRefreshToken();
        String accessToken;

        if (refreshToken != null) {
            RefreshTokenRequest request = new RefreshTokenRequest("", refreshToken);
            accessToken = fetchRefreshedToken(service, request);
        } else {
            // With no refresh token, the local player is signed out before a guest token is
            // requested, so the retry runs as a guest.
            PlayerTable.signOut(context);
            ClientCredentialsRequest request = new ClientCredentialsRequest("");
            accessToken = fetchGuestToken(service, request);
        }

        // header replaces any earlier Authorization value instead of adding a second one; header
        // names are case-insensitive, so the upper-case name still matches. If a helper failed,
        // the retry carries "Bearer " with no token after it, and a further 401 counts toward the
        // retry limit.
        return response.request().newBuilder()
                .header("AUTHORIZATION", "Bearer " + accessToken)
                .build();
    }

    private String fetchRefreshedToken(@Nonnull AuthService service,
                                       @NonNull RefreshTokenRequest data) {
        Call<TokenResponse> call;
        retrofit2.Response<TokenResponse> response;
        TokenResponse token = null;

        call = service.refreshAccessToken(data);

        try {
            // execute blocks this thread until the refresh call finishes, which is how an OkHttp
            // authenticator has to obtain its token.
            response = call.execute();
            token = response.body();

            // Retrofit gives a null body for non-2xx statuses, and that case is treated as a
            // rejected refresh and signs the player out. An IOException is only logged and leaves
            // the stored session unchanged.
            if (token != null) {
                AuthDao.saveAuth(token);
                return token.accessToken;
            } else {
                PlayerTable.signOut(context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private String fetchGuestToken(@Nonnull AuthService service,
                                   @NonNull ClientCredentialsRequest data) {
        Call<TokenResponse> call;
        retrofit2.Response<TokenResponse> response;
        TokenResponse token = null;

        call = service.requestGuestToken(data);

        try {
            response = call.execute();
            token = response.body();

            // On failure nothing is signed out here, because authenticate has already signed the
            // player out before this call.
            if (token != null) {
                AuthDao.saveAuth(token);
                return token.accessToken;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}

/*
 * Runs the account requests and stores what succeeds locally. refreshUser, register and
 * resetPassword use Retrofit's enqueue and report to an AccountListener later, while fetchUserSync
 * and trackUpgrade block the calling thread with execute. A profile loaded with a TokenResponse is
 * saved through PlayerTable, its token through AuthDao, and then ProgressNotifier is called.
 * register chains into a profile fetch, so a new account is stored, when that fetch works, before
 * the listener hears of it. resetPassword and trackUpgrade take their header token from
 * AuthDao.accessToken instead of a parameter.
 */
package com.pridevel.pridevel.account2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.auth.RegisterRequest;
import com.pridevel.pridevel.network.ApiClient;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * apiRetrofit comes from ApiClient, and each method builds its AccountApi from it.
 */
public class AccountService extends ApiClient {
    /**
     * Set by refreshUser, so each call replaces the stored reference; fetchUserSync keeps its own.
     */
    private Call<User> userCall;
    private Call<TokenResponse> registerCall;

    public AccountService(Context context) {
        super(context);
    }

    /**
     * Uses tokenResponse's access token, or fallbackToken when tokenResponse is null. Only the
     * first case saves the token through AuthDao and passes true to savePlayer, and the second
     * passes false. The listener, if any, gets the status and user on 200, the status and null on
     * any other status, and -1 and null when the call fails.
     */
    public void refreshUser(@NonNull final Context context, final TokenResponse tokenResponse, final AccountListener listener, String fallbackToken){
        AccountApi accountApi = apiRetrofit.create(AccountApi.class);

        if (tokenResponse != null) {
            userCall = accountApi.getUser("Bearer " + tokenResponse.accessToken);
        } else {
            userCall = accountApi.getUser("Bearer " + fallbackToken);
        }

        userCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // Only exactly 200 counts as success. For example, a 204 reply reaches
                // onUserLoaded as (context, 204, null).
                if (response.code() == 200) {
                    if (tokenResponse != null) {
                        PlayerTable.savePlayer(context, response.body(), true);
                        AuthDao.saveAuth(tokenResponse);
                    } else {
                        PlayerTable.savePlayer(context, response.body(), false);
                    }

                    ProgressNotifier.notifyListenersOnMainThread(context);

                    if (listener != null) {
                        listener.onUserLoaded(context, response.code(), response.body());
                    }
                } else {
                    if (listener != null) {
                        listener.onUserLoaded(context, response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                if (listener != null) {
                    listener.onUserLoaded(context, -1, null);
                }
            }
        });
    }

    /**
     * Blocking profile request, used from register's worker thread. It must not run on the main
     * thread. It returns the user only for status 200 with a body. Any other status, an empty
     * body, or an IOException (which is logged) gives null.
     */
    private User fetchUserSync(@NonNull final Context context, String tokenString) {
        Call<User> userCall = apiRetrofit.create(AccountApi.class).getUser("Bearer " + tokenString);

        Response<User> response;
        try {
            response = userCall.execute();
            if (response.code() == 200 && response.body() != null) return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the registration form. A 200 reply with a body and no error starts a worker thread
     * that loads the new user's profile with the returned access token. If that works, it saves
     * player and token. The listener is then told on the main thread with status 200 even when the
     * profile fetch failed. A reply whose body signals an error reports that body's errorCode. A
     * reply without a body reports the HTTP status, and a transport failure reports -1.
     */
    public void register(@NonNull final Context context,
                         String tokenString,
                         @NonNull RegisterRequest request,
                         @NonNull final AccountListener listener) {
        AccountApi accountApi = apiRetrofit.create(AccountApi.class);
        registerCall = accountApi.register("Bearer " + tokenString,
                request.name,
                request.email,
                request.password,
                request.passwordConfirm);

        registerCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                TokenResponse tokenResponse = response.body();
                if (response.code() == 200 && tokenResponse != null && tokenResponse.error == null) {
                    // Load the new user's profile off the main thread, then report back on it
                    new Thread(new Runnable() {
                        public void run() {
                            TokenResponse tokenResponse = response.body();
                            // A 200 reply with no access token skips the fetch but still reports
                            // success below.
                            if (tokenResponse != null && tokenResponse.accessToken != null) {
                                User user = fetchUserSync(context, tokenResponse.accessToken);
                                if (user != null) {
                                    PlayerTable.savePlayer(context, user, true);
                                    // The token is saved only after its profile loaded, so a
                                    // failed fetch stores no auth for the new account.
                                    AuthDao.saveAuth(response.body());
                                    ProgressNotifier.notifyListenersOnMainThread(context);
                                }
                            }

                            // Retrofit on Android delivers onResponse on the main thread, so
                            // posting here keeps this listener call on the same thread as the
                            // other branches.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    listener.onRegistered(context, response.code(), response.body());
                                }
                            });
                        }
                    }).start();
                } else if (tokenResponse != null) {
                    // For example, a 200 reply whose body holds an error with error_code 3 reports
                    // 3, not 200.
                    listener.onRegistered(context, tokenResponse.errorCode, response.body());
                } else {
                    listener.onRegistered(context, response.code(), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                listener.onRegistered(context, -1, null);
            }
        });
    }

    /**
     * Reports a store purchase and returns true only for status 200. Any other status or an
     * IOException gives false. Because it blocks on execute, callers need a background thread.
     */
    public Boolean trackUpgrade(String userId, String purchaseToken) {
        // Integer.valueOf throws NumberFormatException for a non-numeric userId before any request
        // is made. The provider value is fixed.
        Call<Void> userCall = apiRetrofit.create(AccountApi.class).trackUpgrade("Bearer " + AuthDao.accessToken, Integer.valueOf(userId), "GooglePlay", purchaseToken);

        try {
            Response<Void> response = userCall.execute();
            if (response.code() == 200) {
                return true;
            }
        } catch (IOException e) {
            return false;
        }

        return false;
    }

    /**
     * Passes the server's errorCode when the reply carries one, else the raw status, or -1 on
     * failure, to onPasswordReset.
     */
    public void resetPassword(@NonNull final Context context, final AccountListener listener, String email) {
        AccountApi accountApi = apiRetrofit.create(AccountApi.class);
        Call<TokenResponse> resetCall = accountApi.resetPassword("Bearer " + AuthDao.accessToken, email);

        resetCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                if (listener != null) {
                    TokenResponse reply = response.body();
                    // For example, errorCode 0 with status 200 reports 200, and a non-zero
                    // errorCode is reported whatever the status. A non-2xx reply has no parsed
                    // body, so its status is reported.
                    listener.onPasswordReset(context, reply != null && reply.errorCode != 0 ? reply.errorCode : response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                if (listener != null) {
                    listener.onPasswordReset(context, -1);
                }
            }
        });
    }
}

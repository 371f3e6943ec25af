/*
 * Runs the three login flows against AuthService asynchronously and reports back through
 * AuthCallback on the main thread, which ApiClient sets as Retrofit's callback executor. Guest
 * login stores the returned token itself. Password and social logins pass the token from a 200
 * response, together with the caller's AccountListener, to AccountService.refreshUser. pendingCall
 * holds the most recent login call. AccountService is created when first needed and then reused.
 */
package com.pridevel.pridevel.network.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.network.ApiClient;
import com.pridevel.pridevel.account2.AccountListener;
import com.pridevel.pridevel.account2.AccountService;
import com.pridevel.pridevel.auth.ClientCredentialsRequest;
import com.pridevel.pridevel.auth.PasswordRequest;
import com.pridevel.pridevel.auth.ServiceLoginRequest;

import javax.annotation.ParametersAreNonnullByDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthClient extends ApiClient {

    private AccountService accountService;
    private Call<TokenResponse> pendingCall;

    public AuthClient(Context context) {
        super(context);
    }

    /**
     * Logs in as guest and saves the token.
     */
    public void loginAnonymously(@NonNull final Context context, final AuthCallback callback) {
        // Uses webRetrofit, whose client carries the token authenticator.
        pendingCall = webRetrofit.create(AuthService.class)
                .requestGuestToken(new ClientCredentialsRequest(""));

        // onResponse runs for every HTTP status, not only 2xx. The callback therefore receives the
        // real status code, such as 200 or 401, while saveAuth gets whatever body Retrofit parsed.
        pendingCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Response<TokenResponse> response) {
                AuthDao.saveAuth(response.body());
                if (callback != null) {
                    callback.onSuccess(context, response.code());
                }
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Throwable throwable) {
                if (callback != null) {
                    // -1 marks a failure with no HTTP response, such as no network or a timeout,
                    // which Retrofit reports through onFailure.
                    callback.onFailure(context, -1);
                }
            }
        });
    }

    public void loginWithPassword(@NonNull final Context context, @NonNull PasswordRequest request,
                                  @NonNull final AuthCallback callback,
                                  @NonNull final AccountListener listener) {
        // The plain client has no authenticator, so a 401 from bad credentials reaches onResponse
        // instead of starting a token refresh and retry.
        pendingCall = plainRetrofit.create(AuthService.class)
                .requestPasswordToken(request);

        pendingCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Response<TokenResponse> response) {
                // Only a 200 with a parsed body leads to refreshUser; any other status, or a
                // missing body, skips it.
                if (response.code() == 200) {
                    TokenResponse tokenResponse = response.body();

                    if (tokenResponse != null) {
                        // Created with the context of the first successful login and kept for
                        // later logins on this client.
                        if (accountService == null) {
                            accountService = new AccountService(context);
                        }

                        accountService.refreshUser(context, tokenResponse, listener, null);
                    }
                }

                callback.onFailure(context, response.code());
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Throwable throwable) {
                callback.onFailure(context, -1);
            }
        });
    }

    public void loginWithSocial(@NonNull final Context context, @NonNull String driver,
                                @NonNull String accessToken, @NonNull final AuthCallback callback,
                                @NonNull final AccountListener listener) {
        // Unlike the password flow, this uses webRetrofit, so a 401 goes through
        // TokenAuthenticator before onResponse sees it.
        AuthService service = webRetrofit.create(AuthService.class);
        ServiceLoginRequest request = new ServiceLoginRequest(driver, accessToken);
        // The current authorization value from AuthDao is sent explicitly, along with the provider
        // name and the provider's access token.
        pendingCall = service.requestSocialToken(AuthDao.authorizationHeader, request);

        pendingCall.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Response<TokenResponse> response) {
                if (response.code() == 200) {
                    TokenResponse tokenResponse = response.body();

                    if (tokenResponse != null) {
                        if (accountService == null) {
                            accountService = new AccountService(context);
                        }

                        accountService.refreshUser(context, tokenResponse, listener, null);
                    }
                }

                callback.onFailure(context, response.code());
            }

            @Override
            public void onFailure(@ParametersAreNonnullByDefault Call<TokenResponse> call,
                          @ParametersAreNonnullByDefault Throwable throwable) {
                callback.onFailure(context, -1);
            }
        });
    }
}

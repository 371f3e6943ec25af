/*
 * Retrofit definitions of the token endpoints. Guest, refresh and password requests all POST to
 * the same "oauth/token" path and differ only in the body they send. The social call posts to its
 * own path with an explicit Authorization header. The paths are relative, so they resolve against
 * the base URL of whichever Retrofit creates the service.
 */
package com.pridevel.pridevel.network.auth;

import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.auth.ClientCredentialsRequest;
import com.pridevel.pridevel.auth.PasswordRequest;
import com.pridevel.pridevel.auth.RefreshTokenRequest;
import com.pridevel.pridevel.auth.ServiceLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthService {

    @POST("oauth/token")
    Call<TokenResponse> requestGuestToken(@Body ClientCredentialsRequest data);

    @POST("oauth/token")
    Call<TokenResponse> refreshAccessToken(@Body RefreshTokenRequest data);

    @POST("oauth/token")
    Call<TokenResponse> requestPasswordToken(@Body PasswordRequest data);

    @POST("api/user/social/auth")
    Call<TokenResponse> requestSocialToken(@Header("Authorization") String bearer, @Body ServiceLoginRequest data);

}

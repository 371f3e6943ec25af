/*
 * Declares the Retrofit endpoints for the account: loading the signed-in user, reporting a
 * purchase upgrade, resetting a password and registering. Each method takes the whole
 * Authorization header value, which AccountService builds as "Bearer " plus a token. All but
 * getUser send their fields form-encoded.
 */
package com.pridevel.pridevel.account2;

import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AccountApi {
    /**
     * Returns the profile of the token's owner. refreshUser sends it asynchronously, and
     * fetchUserSync sends it blocking.
     */
    @GET("user")
    Call<User> getUser(@Header("Authorization") String authorizationString);

    /**
     * The reply has no body, so callers can act only on its status code. user_id is sent as an
     * integer.
     */
    @FormUrlEncoded
    @POST("user/tracked-upgrade")
    Call<Void> trackUpgrade(@Header("Authorization") String authorizationString,
                            @Field("user_id") int userId,
                            @Field("provider") String provider,
                            @Field("purchase_token") String purchaseToken);

    /**
     * Password reset only needs the email. The current token is still sent as the header. A
     * refusal carries error and error_code in a 200 reply, as with register.
     */
    @FormUrlEncoded
    @POST("user/reset/password")
    Call<TokenResponse> resetPassword(@Header("Authorization") String authorizationString,
                             @Field("email") String email);

    /**
     * The header carries a token the caller already holds. A 200 reply can still be a refusal,
     * which the body marks with error and error_code.
     */
    @FormUrlEncoded
    @POST("user/register")
    Call<TokenResponse> register(@Header("Authorization") String authorizationString,
                                 @Field("name") String name,
                                 @Field("email") String email,
                                 @Field("password") String password,
                                 @Field("password_confirm") String passwordConfirm);
}

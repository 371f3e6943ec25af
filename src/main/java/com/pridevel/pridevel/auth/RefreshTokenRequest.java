package com.pridevel.pridevel.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for the refresh token grant on oauth/token.
 */
public class RefreshTokenRequest {

    /**
     * The grant name for this body; changing it sends the body as a different grant.
     */
    @Expose
    @SerializedName("grant_type")
    public String grantType = "refresh_token";

    /**
     * No caller sets it, so it is left out of the JSON while null.
     */
    @Expose
    @SerializedName("client_id")
    public String clientId;

    @Expose
    @SerializedName("client_secret")
    public String clientSecret;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * The caller gives the secret and the refresh token from an earlier grant; client_id stays
     * null.
     */
    public RefreshTokenRequest(String clientSecret, String refreshToken) {
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
    }
}

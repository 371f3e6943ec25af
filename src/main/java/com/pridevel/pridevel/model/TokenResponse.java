/*
 * Maps a token endpoint reply: token type, lifetime, access and refresh tokens, and scope, or an
 * error code and message. Unlike the other models, it is not Serializable.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse
{
    @Expose
    @SerializedName("token_type")
    public String tokenType;

    @Expose
    @SerializedName("expires_in")
    public Long expiresIn;

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    @Expose
    @SerializedName("scope")
    public String scope;

    /**
     * This is a primitive int, so a reply without error_code leaves 0.
     */
    @Expose
    @SerializedName("error_code")
    public int errorCode;

    @Expose
    @SerializedName("error")
    public String error;


}

package com.pridevel.pridevel.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for the password grant on oauth/token. The client secret is "", as in the other
 * grants.
 */
public class PasswordRequest {

    /**
     * The grant name for this body; the other token requests send "client_credentials" and
     * "refresh_token".
     */
    @Expose
    @SerializedName("grant_type")
    public String grantType = "password";

    /**
     * No caller sets it, so it is left out of the JSON while null.
     */
    @Expose
    @SerializedName("client_id")
    public String clientId;

    @Expose
    @SerializedName("client_secret")
    public String clientSecret = "";

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;

    /**
     * Only the user's credentials come from the caller; client_secret keeps its "" default and
     * client_id stays null.
     */
    public PasswordRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}

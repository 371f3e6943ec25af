package com.pridevel.pridevel.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for api/user/social/auth: the social provider ("driver") and its access token.
 */
public class ServiceLoginRequest {

    @Expose
    @SerializedName("driver")
    public String driver;

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    /**
     * Both are stored as given; driver names the provider that issued accessToken.
     */
    public ServiceLoginRequest(String driver, String accessToken) {
        this.driver = driver;
        this.accessToken = accessToken;
    }
}

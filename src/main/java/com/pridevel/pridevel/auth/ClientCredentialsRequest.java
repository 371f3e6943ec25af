package com.pridevel.pridevel.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body for the guest token grant on oauth/token.
 */
public class ClientCredentialsRequest {

    /**
     * The grant is picked by this value, so it must stay "client_credentials" for the guest token.
     */
    @Expose
    @SerializedName("grant_type")
    public String grantType = "client_credentials";

    /**
     * No caller sets it, so it is left out of the JSON while null.
     */
    @Expose
    @SerializedName("client_id")
    public String clientId;

    @Expose
    @SerializedName("client_secret")
    public String clientSecret;

    /**
     * Only the secret comes from the caller; client_id stays null.
     */
    public ClientCredentialsRequest(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}

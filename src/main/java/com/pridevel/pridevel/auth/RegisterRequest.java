/*
 * Holds the four values of a new account, all set together by the constructor; the Gson
 * annotations give each field its wire key, such as password_confirm for passwordConfirm.
 */
package com.pridevel.pridevel.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration data. AccountService sends the fields as form fields, not as JSON.
 */
public class RegisterRequest {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("password_confirm")
    public String passwordConfirm;

    /**
     * Stores the arguments as given, with no check that password matches passwordConfirm.
     */
    public RegisterRequest(String name, String email, String password, String passwordConfirm) {
        this.name = name;
        this.email = email;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
    }
}

/*
 * Maps a user account for Gson: id, name, email, a gold_member flag held as a String, and a
 * localId.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable

{

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("gold_member")
    @Expose
    public String goldMember;


    @SerializedName("localId")
    @Expose
    public String localId;



}

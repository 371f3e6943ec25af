/*
 * Wraps one page of quizzes from a paged listing: the total count, the page size from per_page and
 * the Quiz items under data.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PagedResponse implements Serializable
{
    @SerializedName("total")
    @Expose
    public int total;

    @SerializedName("per_page")
    @Expose
    public int perPage;

    @SerializedName("data")
    @Expose
    public ArrayList<Quiz> data;



}

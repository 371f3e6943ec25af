/*
 * Wraps a single category name for Gson mapping; the constructor sets that name, and no
 * no-argument constructor is declared.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable

{

    @SerializedName("categoryName")
    @Expose
    public String categoryName;

    public Category( String categoryName )
    {
        this.categoryName= categoryName;
    }

}

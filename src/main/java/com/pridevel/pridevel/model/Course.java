package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable
{

    @SerializedName("local_id")
    @Expose
    public String localId;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("copyright")
    @Expose
    public String copyright;

    @SerializedName("lessons")
    @Expose
    public List<Lesson> lessons;

    /**
     * The empty constructor leaves every field null, including lessons.
     */
    public Course()
    {

    }


}

/*
 * Holds one unit of lesson content for Gson mapping: a video URI, HTML text, a nested Quiz and a
 * nested Lesson, with snake_case keys for the text fields.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentBlock implements Serializable
{
    @SerializedName("localId")
    @Expose
    public String localId;

    @SerializedName("video_uri")
    @Expose
    public String videoUri;


    @SerializedName("lesson")
    @Expose
    public Lesson lesson;

    @SerializedName("quiz")
    @Expose
    public Quiz quiz;



    @SerializedName("html_content")
    @Expose
    public String htmlContent;

}

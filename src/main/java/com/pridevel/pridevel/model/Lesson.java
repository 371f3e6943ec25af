/*
 * Maps one lesson: identifiers, slug, name and order, its parent Course and an array of
 * ContentBlocks.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Lesson implements Serializable
{
    @SerializedName("local_id")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("slug")
    @Expose
    public String slug;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Order comes as a String, so sorting on it compares text unless callers convert it.
     */
    @SerializedName("order")
    @Expose
    public String order;

    @SerializedName("course")
    @Expose
    public Course course;

    @SerializedName("blocks")
    @Expose
    public ContentBlock[] blocks;

    /**
     * A boxed Boolean stays null when the key is missing, which is distinct from false.
     */
    @SerializedName("is_complete")
    @Expose
    public Boolean isComplete;

}

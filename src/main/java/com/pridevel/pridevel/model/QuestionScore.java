/*
 * Records the score one Question earned, with remote and local question ids, the nested Question,
 * timestamps and identifiers, for Gson mapping.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionScore implements Serializable

{
    @SerializedName("question_id")
    @Expose
    public String questionId;

    @SerializedName("localQuestionId")
    @Expose
    public String localQuestionId;

    @SerializedName("question")
    @Expose
    public Question question;

    @SerializedName("result")
    @Expose
    public Double result;

    @Expose
    public Long createdAtTime;

    @Expose
    public Long updatedAtTime;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("id")
    @Expose
    public String id;

}

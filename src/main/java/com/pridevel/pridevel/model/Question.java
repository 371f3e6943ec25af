/*
 * Maps a quiz question with its time limit, media paths, explanation and Answer list, all read
 * from Gson keys.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable

{

    @SerializedName("localId")
    @Expose
    public String localId;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("questionName")
    @Expose
    public String questionName;

    /**
     * The time limit is split into a seconds field and a minutes field, both Strings.
     */
    @SerializedName("questionTimeSeconds")
    @Expose
    public String questionTimeSeconds;

    @SerializedName("questionTimeMinutes")
    @Expose
    public String questionTimeMinutes;

    @SerializedName("answerType_id")
    @Expose
    public String answerTypeId;

    @SerializedName("questionImagePath")
    @Expose
    public String questionImagePath;

    @SerializedName("questionAudioPath")
    @Expose
    public String questionAudioPath;

    @SerializedName("lang")
    @Expose
    public String lang;

    @SerializedName("explanation")
    @Expose
    public String explanation;


    @SerializedName("answers")
    @Expose
    public List<Answer> answers;
    public List<Answer> secondColumnAnswers;

}

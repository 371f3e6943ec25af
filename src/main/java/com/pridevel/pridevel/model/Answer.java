/*
 * Holds one answer option of a quiz question as a Gson-mapped data object, each field bound to a
 * JSON key by @SerializedName. It is Serializable, so it can travel inside a Question's answers
 * list through Java serialization.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Answer implements Serializable

{
    @SerializedName("localId")
    @Expose
    public String localId;


    @SerializedName("id")
    @Expose
    public String id;


    @SerializedName("answerTitle")
    @Expose
    public String answerTitle;

    @SerializedName("type")
    @Expose
    public int type;

    @SerializedName("answerSecondHalfTitle")
    @Expose
    public String answerSecondHalfTitle;

    @SerializedName("answerSecondHalfLang")
    @Expose
    public String answerSecondHalfLang;


    @SerializedName("secondRemoteId")
    @Expose
    public String secondRemoteId;


    /**
     * The correctness flag is kept as a String, not a boolean, so code that reads it compares text
     * rather than testing a truth value.
     */
    @SerializedName("isAnswerCorrect")
    @Expose
    public String isAnswerCorrect;

    @SerializedName("isAnswerBlank")
    @Expose
    public String isAnswerBlank;


    @SerializedName("isInSecondMatchingColumn")
    @Expose
    public String isInSecondMatchingColumn;

    @SerializedName("lang")
    @Expose
    public String lang;

    @SerializedName("sequenceOrder")
    @Expose
    public String sequenceOrder;


}

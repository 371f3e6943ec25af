/*
 * Records one attempt at a Quiz: the user, counts of correct, wrong and skipped answers, the
 * percentage, per-question QuestionScores and times, mapped through Gson.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuizResult implements Serializable

{

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("user_id")
    @Expose
    public String userId;

    @SerializedName("user")
    @Expose
    public User user;

    @SerializedName("quiz")
    @Expose
    public Quiz quiz;


    @SerializedName("number_correct")
    @Expose
    public Integer numberCorrect;

    @SerializedName("number_wrong")
    @Expose
    public Integer numberWrong;

    @Expose
    public Long startTime;

    @Expose
    public Long endTime;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("uuid")
    @Expose
    public String uuid;


    @SerializedName("percentage")
    @Expose
    public Double percentage;

    @SerializedName("question_scores")
    @Expose
    public List<QuestionScore> questionScores;

    /**
     * The defaults of 0 and 0.0 hold when a key is absent, because Gson runs the implicit
     * no-argument constructor before filling fields.
     */
    @SerializedName("number_skipped")
    @Expose
    public Integer numberSkipped = 0;

    @SerializedName("question_count")
    @Expose
    public Double questionCount = 0.0;

    /**
     * localId starts at -1, so a result read without this key can be told apart from any
     * non-negative id.
     */
    @SerializedName("localId")
    @Expose
    public long localId = -1;



}

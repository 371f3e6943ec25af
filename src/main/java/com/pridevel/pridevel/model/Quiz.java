/*
 * Maps a quiz: its title, category, owner id, slug, average rating and the Question list under the
 * singular key question.
 */
package com.pridevel.pridevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Quiz implements Serializable

{
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("quizTitle")
    @Expose
    public String quizTitle;


    /**
     * This is a primitive int, so a missing category_id reads as 0.
     */
    @SerializedName("category_id")
    @Expose
    public int categoryId;




    @SerializedName("question")
    @Expose
    public List<Question> questions;

    /**
     * flashcard_only comes as an int flag.
     */
    @SerializedName("flashcard_only")
    @Expose
    public int flashcardOnly;

    @SerializedName("updated_at")
    @Expose
    public String updatedAt;

    @SerializedName("local_id")
    @Expose
    public String localId;

    /**
     * The field name differs from the key averageScoreFromAllRatings, and the value is a String.
     */
    @SerializedName("averageScoreFromAllRatings")
    @Expose
    public String averageScore;

    @SerializedName("user_id")
    @Expose
    public String userId;


    @SerializedName("slug")
    @Expose
    public String slug;

}

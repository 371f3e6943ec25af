/*
 * Static helpers that map subject names, numeric subject keys and list positions to drawables and
 * colours, and build the fixed subject list for a CategoryAdapter. Each mapping is a switch with
 * no shared state, so callers must pass the same keys these switches spell out. Name-based and
 * number-based lookups cover the same fourteen subjects, but in a different order from the
 * adapter's list.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.content.Context;
import android.widget.ImageView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.Category;

import java.util.ArrayList;
import java.util.List;

public class SubjectIcons {
    /**
     * Positions 1 to 7 repeat a four-colour cycle shifted by one, so 4 gives the same colour as 1,
     * 5 as 2 and 6 as 3; any other value, such as 8, 12 or -1, falls to the default and gets
     * quizBlue.
     */
    public static int getColorForIndex(Context context, int position) {

        switch (position) {
            case 0:
                return context.getResources().getColor(R.color.topgrade_language_red);
            case 1:
                return context.getResources().getColor(R.color.quizBlue);
            case 2:
                return context.getResources().getColor(R.color.green_mid);
            case 3:
                return context.getResources().getColor(R.color.topgrade_language_yellow);
            case 4:
                return context.getResources().getColor(R.color.quizBlue);
            case 5:
                return context.getResources().getColor(R.color.green_mid);
            case 6:
                return context.getResources().getColor(R.color.topgrade_language_yellow);
            case 7:
                return context.getResources().getColor(R.color.topgrade_language_red);
            default:
                return context.getResources().getColor(R.color.quizBlue);
        }
    }

    /**
     * Positions 4 to 6 reuse the icons of 1 to 3 and only 7 has its own; any position outside 0 to
     * 7 leaves the ImageView's current image untouched.
     */
    public static void setTypeIcon(int position, ImageView image) {
        switch (position) {
            case 0:
                image.setImageResource(R.drawable.ic_school_black_24dp);
                break;
            case 1:
                image.setImageResource(R.drawable.ic_book_black_24dp);
                break;
            case 2:
                image.setImageResource(R.drawable.ic_mic_black_24dp);
                break;
            case 3:
                image.setImageResource(R.drawable.ic_edit_black_24dp);
                break;
            case 4:
                image.setImageResource(R.drawable.ic_book_black_24dp);
                break;
            case 5:
                image.setImageResource(R.drawable.ic_mic_black_24dp);
                break;
            case 6:
                image.setImageResource(R.drawable.ic_edit_black_24dp);
                break;
            case 7:
                image.setImageResource(R.drawable.ic_assignment_black_24dp);
                break;
        }
    }

    /**
     * Matching is exact and case sensitive, so "biology" or "Biology " sets nothing and keeps the
     * existing image; a null subject throws NullPointerException.
     */
    public static void setSubjectIcon(String subject, ImageView image) {
        switch (subject) {
            case "Biology":
                image.setImageResource(R.drawable.ic_biologyicon);
                break;
            case "Chemistry":
                image.setImageResource(R.drawable.ic_chemistryicon);
                break;
            case "Film":
                image.setImageResource(R.drawable.ic_filmicon);
                break;
            case "General Knowledge":
                image.setImageResource(R.drawable.ic_generalknowledgeicon);
                break;
            case "Geography":
                image.setImageResource(R.drawable.ic_geographyicon);
                break;
            case "History":
                image.setImageResource(R.drawable.ic_historyicon);
                break;
            case "Languages":
                image.setImageResource(R.drawable.ic_languagesicon);
                break;
            case "Law":
                image.setImageResource(R.drawable.ic_lawicon);
                break;
            case "Music":
                image.setImageResource(R.drawable.ic_musicicon);
                break;
            case "Physics":
                image.setImageResource(R.drawable.ic_physicsicon);
                break;
            case "Pub Quiz":
                image.setImageResource(R.drawable.ic_pubquizicon);
                break;
            case "Theology":
                image.setImageResource(R.drawable.ic_theologyicon);
                break;
            case "TV":
                image.setImageResource(R.drawable.ic_tvicon);
                break;
            case "Mathematics":
                image.setImageResource(R.drawable.ic_mathematicsicon);
                break;
        }
    }

    /**
     * Builds the fourteen subjects in alphabetical order, each wrapped as a Category, and hands
     * that list to a new CategoryAdapter; positions in that adapter follow this order.
     */
    public static CategoryAdapter createSubjectAdapter(Context context) {
        List<String> subjects = new ArrayList<>();
        subjects.add("Biology");
        subjects.add("Chemistry");
        subjects.add("Film");
        subjects.add("General Knowledge");
        subjects.add("Geography");
        subjects.add("History");
        subjects.add("Languages");
        subjects.add("Law");
        subjects.add("Mathematics");
        subjects.add("Music");
        subjects.add("Physics");
        subjects.add("Pub Quiz");
        subjects.add("Theology");
        subjects.add("TV");

        ArrayList<Category> categories = new ArrayList<>();
        for (String name : subjects) {
            categories.add(new Category(name));
        }

        return new CategoryAdapter(context, categories);
    }

    // Maps a numeric subject key ("1".."14") to its icon.
    public static void setSubjectIconByNumber(String key, ImageView image) {
        // A numeric key is not the list position plus one: "9" gives Music and "14" Mathematics,
        // while the ninth entry of createSubjectAdapter's list is Mathematics. Keys outside the
        // listed strings leave the image unchanged, and a null key throws NullPointerException.
        switch (key) {
            case "1":
                image.setImageResource(R.drawable.ic_biologyicon);
                break;
            case "2":
                image.setImageResource(R.drawable.ic_chemistryicon);
                break;
            case "3":
                image.setImageResource(R.drawable.ic_filmicon);
                break;
            case "4":
                image.setImageResource(R.drawable.ic_generalknowledgeicon);
                break;
            case "5":
                image.setImageResource(R.drawable.ic_geographyicon);
                break;
            case "6":
                image.setImageResource(R.drawable.ic_historyicon);
                break;
            case "7":
                image.setImageResource(R.drawable.ic_languagesicon);
                break;
            case "8":
                image.setImageResource(R.drawable.ic_lawicon);
                break;
            case "9":
                image.setImageResource(R.drawable.ic_musicicon);
                break;
            case "10":
                image.setImageResource(R.drawable.ic_physicsicon);
                break;
            case "11":
                image.setImageResource(R.drawable.ic_pubquizicon);
                break;
            case "12":
                image.setImageResource(R.drawable.ic_tvicon);
                break;
            case "13":
                image.setImageResource(R.drawable.ic_theologyicon);
                break;
            case "14":
                image.setImageResource(R.drawable.ic_mathematicsicon);
                break;
        }
    }
}

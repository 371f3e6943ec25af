/*
 * Converts between fourteen quiz category names and the ids 1 to 14. The two methods mirror each
 * other, so a known name survives a round trip through both.
 */
package com.pridevel.pridevel.sceneOnlineResources.quizloader;

/**
 * Helper class for mapping categories to IDs and vice versa
 */
public class CategoryMapper {
    /**
     * Matching is exact and case-sensitive. Any unknown name, for example "Art", falls back to 1,
     * so it comes back from categoryNameFromId as "Biology". A null name throws
     * NullPointerException, as Java's string switch does.
     */
    public static int categoryIdFromName(String category) {
        switch (category) {
            case "Biology":
                return 1;
            case "Chemistry":
                return 2;
            case "Film":
                return 3;
            case "General Knowledge":
                return 4;
            case "Geography":
                return 5;
            case "History":
                return 6;
            case "Languages":
                return 7;
            case "Law":
                return 8;
            case "Music":
                return 9;
            case "Physics":
                return 10;
            case "Pub Quiz":
                return 11;
            case "Theology":
                return 12;
            case "TV":
                return 13;
            case "Mathematics":
                return 14;
            default:
                return 1;
        }
    }

    /**
     * Any id outside 1 to 14, including 0, gives an empty string rather than a name.
     */
    public static String categoryNameFromId(int categoryId) {
        switch (categoryId) {
            case 1:
                return "Biology";
            case 2:
                return "Chemistry";
            case 3:
                return "Film";
            case 4:
                return "General Knowledge";
            case 5:
                return "Geography";
            case 6:
                return "History";
            case 7:
                return "Languages";
            case 8:
                return "Law";
            case 9:
                return "Music";
            case 10:
                return "Physics";
            case 11:
                return "Pub Quiz";
            case 12:
                return "Theology";
            case 13:
                return "TV";
            case 14:
                return "Mathematics";
            default:
                return "";
        }
    }

}

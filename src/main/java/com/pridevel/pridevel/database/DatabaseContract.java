/*
 * Groups the column names used to query each SQLite table that DatabaseHelper creates, one string
 * array per table, in a nested class that also inherits the _ID and _COUNT names from BaseColumns.
 */
package com.pridevel.pridevel.database;

import android.provider.BaseColumns;

public final class DatabaseContract {

    //These arrays list the columns read from each table
    public static abstract class TableColumns implements BaseColumns {
        /**
         * QUIZ_COLUMNS names columns of the table called entry. Every name in this array and the
         * arrays below must match the CREATE TABLE and ALTER TABLE text in DatabaseHelper exactly,
         * since SQLite rejects a query that names an unknown column.
         */
        public static final String[] QUIZ_COLUMNS = {"_id", "quiz_online_id", "quiz_online_user_id", "title", "category", "nameOfUpdateColumn", "quiz_is_quiz", "quiz_online_slug", "quiz_allow_third_party_edits"};
        public static final String[] QUESTION_COLUMNS = {"_id", "image_path", "question_explanation", "time", "type", "question_corresponding_quiz", "question_title", "question_lang", "question_online_id", "audio_path"};
        public static final String[] ANSWER_COLUMNS = {"_id", "answer_order_number", "answer_text", "answer_is_blank", "answer_text_second_half", "answer_is_true_value", "answer_corresponding_question", "answer_type", "answer_lang", "answer_online_id", "answer_lang_second_half", "answer_online_id_second_half"};
        public static final String[] PLAYER_COLUMNS = {"_id", "player_name", "player_is_playing_value", "player_email", "player_online", "player_remote_id", "player_professional_account", "player_corresponding_auth", "player_is_current"};
        /**
         * player_corresponding_auth and auth_corresponding_player hold each other's _id, linking a
         * player row and an auth row in both directions.
         */
        public static final String[] AUTH_COLUMNS = {"_id", "auth_access_token", "auth_expires_in", "auth_refresh_token", "auth_scope_token", "auth_token_type", "auth_corresponding_player"};
        public static final String[] BLOCK_COLUMNS = {"_id", "block_html_content", "block_order", "block_remote_id", "block_video_url", "block_corresponding_lesson", "block_corresponding_resource"};
        public static final String[] COURSE_COLUMNS = {"_id", "course_banner", "course_created_at", "course_employee_sharing", "course_long_description", "course_name", "course_price", "course_remote_id", "course_sharing_allowed", "course_short_description", "course_updated_at", "course_category_name"};
        public static final String[] LESSON_COLUMNS = {"_id", "lesson_name", "lesson_order", "lesson_remote_id", "lesson_short_description", "lesson_corresponding_course"};
        /**
         * The order here differs from the other arrays. If this array is passed as a query
         * projection, cursor index 0 is score_corresponding_quiz and _id is index 1, so code that
         * reads by position must follow this order.
         */
        public static final String[] SCORE_COLUMNS = {"score_corresponding_quiz", "_id", "score_number_correct", "score_number_incorrect", "score_value", "score_timestamp", "score_corresponding_player", "score_uuid", "score_total_count", "score_remote_id"};
        public static final String[] JOIN_COLUMNS = {"_id", "join_corresponding_lesson", "join_corresponding_user", "join_user_has_complete"};
        public static final String[] CALENDAR_ITEM_COLUMNS =  {"_id", "calendar_item_title", "calendar_item_start", "calendar_item_end", "calendar_item_is_all_day", "calendar_item_type", "calendar_item_repeat_value", "calendar_item_repeat_type", "calendar_item_end_date", "calendar_item_detail", "calendar_item_location", "calendar_item_percentage_complete", "calendar_item_background_color", "calendar_item_soft_delete", "calendar_item_uuid", "calendar_item_online_user_id"};
        /**
         * question_score_corresponding_quesiton matches the column name in questionScoreTable
         * letter for letter, so changing it here alone would break queries that use this array.
         */
        public static final String[] QUESTION_SCORE_COLUMNS = {"_id", "question_score_result", "question_score_timestamp", "question_score_corresponding_quesiton", "question_score_corresponding_highscore", "question_score_uuid", "question_score_remote_id"};
    }
}

/*
 * Creates and migrates the app's local SQLite database of quizzes (table entry), questions,
 * answers, players, auth tokens, scores, courses, lessons, content blocks and calendar items.
 * SQLiteOpenHelper calls onCreate for a new file, onUpgrade when the stored version is below
 * DATABASE_VERSION, onDowngrade when it is above, and then onOpen, where foreign-key enforcement
 * is switched on. Tables link through integer columns that hold the parent row's _id, most of them
 * with ON DELETE CASCADE. onCreate builds the latest schema in one pass, while onUpgrade replays
 * each later change, so the two must end with the same tables.
 */
package com.pridevel.pridevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevel.pridevel.application.PaymentType;

public class DatabaseHelper extends SQLiteOpenHelper {

    //Every time you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 11;
    /**
     * File name in the app's private databases directory; changing it would make the helper create
     * a new empty database and leave the old file's data unread.
     */
    private static final String DATABASE_NAME = "FeedReader.db";

    /**
     * The constructor only records the name and version. The file is opened, and created or
     * upgraded if needed, on the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign keys off unless each connection turns them on, so this has to run
        // on every open; without it none of the ON DELETE CASCADE clauses below take effect. A
        // read-only handle is skipped. Because onOpen runs after onCreate and onUpgrade, foreign
        // keys are not enforced while those build or alter tables.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }


    //onCreate() is called when the database is created for the first time
    @Override
    public void onCreate(SQLiteDatabase db) {

        //What comes after TEXT is called a constraint, and is optional. They're rules that must be obeyed, otherwise sqlite will throw an error
        db.execSQL("CREATE TABLE entry (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "subtitle TEXT," +
                "nameOfUpdateColumn TEXT," +
                "category TEXT," +
                "quiz_online_id TEXT," +
                "quiz_online_user_id TEXT," +

                "content TEXT," +
                "quiz_is_quiz INT," +
                "quiz_online_slug TEXT," +
                "quiz_allow_third_party_edits INT)");

        // onCreate must build the full version 11 schema. A question belongs to a quiz through
        // question_corresponding_quiz, which holds a row _id from entry, so deleting that quiz row
        // deletes its questions.
        db.execSQL("CREATE TABLE questionTable (" +

                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "question_title TEXT," +
                "image_path TEXT," +
                "time INT," +
                "type TEXT, " +
                "question_corresponding_quiz INT," +
                "question_explanation TEXT," +
                "question_lang TEXT," +
                "question_online_id TEXT," +
                "audio_path TEXT," +
                "FOREIGN KEY(question_corresponding_quiz) REFERENCES entry(_id) " +
                " ON DELETE CASCADE )");

        // With foreign keys on, deleting a question deletes its answers, so deleting a quiz
        // removes answers two levels down.
        db.execSQL("CREATE TABLE answerTable (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "answer_text TEXT," +
                "answer_text_second_half TEXT," +
                "answer_is_true_value INT," +
                "answer_is_blank INT," +
                "answer_order_number INT," +
                "answer_corresponding_question INT, "+
                "answer_type INT,"+
                "answer_lang TEXT,"+
                "answer_online_id TEXT,"+
                "answer_lang_second_half TEXT,"+
                "answer_online_id_second_half TEXT,"+
                "FOREIGN KEY(answer_corresponding_question) REFERENCES questionTable(_id) " +
                " ON DELETE CASCADE )");

        // playerTable refers to authTable before authTable exists. SQLite checks a foreign key's
        // parent table only when rows change, so this creation order does not fail. Deleting an
        // auth row deletes every player that points at it.
        db.execSQL("CREATE TABLE playerTable (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "player_name TEXT," +
                "player_is_playing_value INT," +
                "player_email TEXT,"+
                "player_online INT,"+
                "player_remote_id INT,"+
                "player_is_current INT,"+
                "player_professional_account INT,"+
                "player_corresponding_auth INT, "+
                "FOREIGN KEY(player_corresponding_auth) REFERENCES authTable" +
                "(_id) ON DELETE CASCADE)");

        // A score row is deleted with its quiz. Its player key has no ON DELETE action, so with
        // foreign keys on, deleting a player who still has scores is rejected with a constraint
        // error.
        db.execSQL("CREATE TABLE highScoreTable (" +

                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "score_number_correct INT," +
                "score_number_incorrect INT," +
                "score_timestamp INT," +
                "score_value INT," +
                "score_corresponding_quiz INT," +
                "score_corresponding_player INT," +
                "score_uuid TEXT," +
                "score_total_count INT,"+
                "score_remote_id TEXT," +
                " FOREIGN KEY(score_corresponding_quiz) REFERENCES entry(_id)" +
                " ON DELETE CASCADE,"+
                " FOREIGN KEY(score_corresponding_player) REFERENCES playerTable(_id)  )");

        // auth_corresponding_player also has no ON DELETE action, so a player referenced here
        // cannot be deleted while this auth row remains.
        db.execSQL("CREATE TABLE authTable ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "auth_access_token TEXT,"+
                "auth_expires_in INT,"+
                "auth_refresh_token TEXT,"+
                "auth_scope_token TEXT,"+
                "auth_token_type TEXT,"+
                "auth_corresponding_player INT,"+
                "FOREIGN KEY(auth_corresponding_player) REFERENCES playerTable(_id) )");

        // A block can hang off both a lesson and a quiz row in entry, and removing either parent
        // deletes the block.
        db.execSQL("CREATE TABLE blockTable (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "block_html_content TEXT," +
                "block_order INT," +
                "block_remote_id INT,"+
                "block_video_url TEXT,"+
                "block_corresponding_lesson INT,"+
                "block_corresponding_resource INT,"+
                " FOREIGN KEY(block_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE,"+
                " FOREIGN KEY(block_corresponding_resource) REFERENCES entry(_id) ON DELETE CASCADE )");

        // courseTable has no foreign keys and heads the course, lesson and block chain: deleting a
        // course deletes its lessons and, through them, their blocks.
        db.execSQL("CREATE TABLE courseTable (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "course_banner TEXT," +
                "course_created_at TEXT," +
                "course_employee_sharing INT," +
                "course_long_description TEXT,"+
                "course_name TEXT,"+
                "course_price INT,"+
                "course_remote_id INT,"+
                "course_sharing_allowed INT,"+
                "course_updated_at TEXT,"+
                "course_short_description TEXT,"+
                "course_category_name TEXT,"+
                "course_online_user_id TEXT )");

        db.execSQL("CREATE TABLE lessonTable ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "lesson_name TEXT,"+
                "lesson_order INT,"+
                "lesson_remote_id INT,"+
                "lesson_short_description TEXT,"+
                "lesson_corresponding_course INT,"+
                " FOREIGN KEY(lesson_corresponding_course) REFERENCES courseTable(_id) ON DELETE CASCADE )");

        // A link row disappears when either its lesson or its player is deleted.
        db.execSQL("CREATE TABLE join_user_lesson_table ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "join_corresponding_lesson INT,"+
                "join_corresponding_user INT,"+
                " FOREIGN KEY(join_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE,"+
                "FOREIGN KEY(join_corresponding_user) REFERENCES playerTable(_id) ON DELETE CASCADE )");

        db.execSQL("CREATE TABLE calendarItemTable ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "calendar_item_title TEXT,"+
                "calendar_item_start TEXT,"+
                "calendar_item_end TEXT,"+
                "calendar_item_is_all_day INT,"+
                "calendar_item_type TEXT,"+
                "calendar_item_repeat_value INT,"+
                "calendar_item_repeat_type TEXT,"+
                "calendar_item_end_date TEXT,"+
                "calendar_item_detail TEXT,"+
                "calendar_item_location TEXT,"+
                "calendar_item_percentage_complete INT,"+
                "calendar_item_background_color TEXT,"+
                "calendar_item_soft_delete INT,"+
                "calendar_item_uuid TEXT,"+
                "calendar_item_online_user_id INT)");

        // question_score_uuid is NOT NULL UNIQUE, so inserting a row without a uuid, or with one
        // already stored, fails with a constraint error, and SQLiteDatabase.insert then returns
        // -1. A row is deleted with either its question or its high score row.
        db.execSQL("CREATE TABLE questionScoreTable (" +

                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "question_score_result INT," +
                "question_score_timestamp TEXT," +
                "question_score_uuid TEXT not null unique,"+
                "question_score_remote_id TEXT,"+
                "question_score_corresponding_highscore INT,"+
                "question_score_corresponding_quesiton INT," +
                "FOREIGN KEY(question_score_corresponding_quesiton) REFERENCES questionTable(_id)" +
                " ON DELETE CASCADE," +
                "FOREIGN KEY(question_score_corresponding_highscore) REFERENCES highScoreTable(_id)" +
                " ON DELETE CASCADE )");

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and stores the new version only after it
     * returns, so an exception thrown here rolls back every step of the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades an existing database from its old version to the current one.
        // Each case falls through to the next, so every change made after the old version is applied in order.
        switch (oldVersion) {
            // Case k holds the changes from version k to k+1. Example: a device at version 7
            // enters at case 7 and runs cases 7, 8, 9 and 10, adding answer_lang_second_half,
            // answer_online_id_second_half, questionScoreTable with two highScoreTable columns,
            // and audio_path, before it reaches the break at version 11.
            case 1:
                //The fall through is very important here, as it results in the correct number of changes being implemented for the updated edition
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_explanation string;");
            case 2:
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given,
                // and that default fills quiz_is_quiz for every existing row: 0 when
                // PaymentType.isFlashcardPayment() is true, 1 otherwise. The entry table from
                // onCreate has no default for this column.
                if(PaymentType.isFlashcardPayment()){
                    db.execSQL("ALTER TABLE entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 0;");
                } else{
                    db.execSQL("ALTER TABLE entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 1;");
                }
                // The tables created in this case repeat the onCreate definitions word for word. A
                // change to one copy has to be made to the other as well, so that upgraded and
                // fresh installs keep the same schema.
                db.execSQL("CREATE TABLE authTable ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "auth_access_token TEXT,"+
                        "auth_expires_in INT,"+
                        "auth_refresh_token TEXT,"+
                        "auth_scope_token TEXT,"+
                        "auth_token_type TEXT,"+
                        "auth_corresponding_player INT,"+
                        "FOREIGN KEY(auth_corresponding_player) REFERENCES playerTable(_id) )");
                // Existing players get NULL for player_email and player_remote_id, and 0 for
                // player_online, player_professional_account and player_is_current.
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_email string;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_online INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_remote_id INTEGER;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_professional_account INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_is_current INTEGER DEFAULT 0;");
                // SQLite allows an added column to carry REFERENCES only when its default is NULL,
                // which holds here, so existing players start with no linked auth row.
                db.execSQL("ALTER TABLE playerTable ADD COLUMN player_corresponding_auth INT REFERENCES authTable(_id) ON DELETE CASCADE;");
                db.execSQL("CREATE TABLE blockTable (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "block_html_content TEXT," +
                        "block_order INT," +
                        "block_remote_id INT,"+
                        "block_video_url TEXT,"+
                        "block_corresponding_lesson INT,"+
                        "block_corresponding_resource INT,"+
                        " FOREIGN KEY(block_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE,"+
                        " FOREIGN KEY(block_corresponding_resource) REFERENCES entry(_id) ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE courseTable (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "course_banner TEXT," +
                        "course_created_at TEXT," +
                        "course_employee_sharing INT," +
                        "course_long_description TEXT,"+
                        "course_name TEXT,"+
                        "course_price INT,"+
                        "course_remote_id INT,"+
                        "course_sharing_allowed INT,"+
                        "course_updated_at TEXT,"+
                        "course_short_description TEXT,"+
                        "course_category_name TEXT,"+
                        "course_online_user_id TEXT )");
                db.execSQL("CREATE TABLE lessonTable ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "lesson_name TEXT,"+
                        "lesson_order INT,"+
                        "lesson_remote_id INT,"+
                        "lesson_short_description TEXT,"+
                        "lesson_corresponding_course INT,"+
                        " FOREIGN KEY(lesson_corresponding_course) REFERENCES courseTable(_id) ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE join_user_lesson_table ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "join_corresponding_lesson INT,"+
                        "join_corresponding_user INT,"+
                        " FOREIGN KEY(join_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE,"+
                        "FOREIGN KEY(join_corresponding_user) REFERENCES playerTable(_id) ON DELETE CASCADE )");

            case 3:
                db.execSQL("ALTER TABLE entry ADD COLUMN quiz_online_slug string;");
            case 4:
                db.execSQL("CREATE TABLE calendarItemTable ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "calendar_item_title TEXT,"+
                        "calendar_item_start TEXT,"+
                        "calendar_item_end TEXT,"+
                        "calendar_item_is_all_day INT,"+
                        "calendar_item_type TEXT,"+
                        "calendar_item_repeat_value INT,"+
                        "calendar_item_repeat_type TEXT,"+
                        "calendar_item_end_date TEXT,"+
                        "calendar_item_detail TEXT,"+
                        "calendar_item_location TEXT,"+
                        "calendar_item_percentage_complete INT,"+
                        "calendar_item_background_color TEXT,"+
                        "calendar_item_soft_delete INT,"+
                        "calendar_item_uuid TEXT,"+
                        "calendar_item_online_user_id INT)");
            // Existing answers get answer_type 0 and existing quizzes get
            // quiz_allow_third_party_edits 0. The other columns added here start as NULL,
            // including score_uuid on old high scores.
            case 5:
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_lang string;");
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_type INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_lang string;");
                //add uuid to high score table
                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_uuid string;");
                db.execSQL("ALTER TABLE entry ADD COLUMN quiz_allow_third_party_edits INTEGER DEFAULT 0;");
            case 6:
                db.execSQL("ALTER TABLE questionTable ADD COLUMN question_online_id string;");
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_online_id string;");
            case 7:
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_lang_second_half string;");
            case 8:
                db.execSQL("ALTER TABLE answerTable ADD COLUMN answer_online_id_second_half string;");
            // Existing high scores get score_total_count 0 and a NULL score_remote_id. The new
            // questionScoreTable starts empty.
            case 9:

                db.execSQL("CREATE TABLE questionScoreTable (" +

                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "question_score_result INT," +
                        "question_score_timestamp TEXT," +
                        "question_score_uuid TEXT not null unique,"+
                        "question_score_remote_id TEXT,"+
                        "question_score_corresponding_highscore INT,"+
                        "question_score_corresponding_quesiton INT," +
                        "FOREIGN KEY(question_score_corresponding_quesiton) REFERENCES questionTable(_id)" +
                        " ON DELETE CASCADE," +
                        "FOREIGN KEY(question_score_corresponding_highscore) REFERENCES highScoreTable(_id)" +
                        " ON DELETE CASCADE )");

                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_total_count INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE highScoreTable ADD COLUMN score_remote_id string;");
            // To add version 12, raise DATABASE_VERSION, change onCreate, and add case 11 after
            // this one with the break moved into it. Left here, this break would stop the
            // fall-through before the new step runs.
            case 10:
                db.execSQL("ALTER TABLE questionTable ADD COLUMN audio_path string;");
                break;
            // SQLiteOpenHelper calls onCreate instead of onUpgrade for a new file, so oldVersion
            // is at least 1 here; any value without a case leaves the schema unchanged.
            default:
                break;
        }
    }

    /**
     * The base method throws on a downgrade. This empty body lets a database stored above version
     * 11 open with its tables unchanged, and the helper then records version 11.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

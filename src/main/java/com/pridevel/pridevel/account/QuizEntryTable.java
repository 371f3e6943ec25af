/*
 * Stores quiz entries in the "entry" table and, on import, their questions and answers in
 * questionTable and answerTable. saveEntry creates or edits local entries. saveOnlineQuiz links an
 * existing entry to its server copy. importQuiz copies a whole server quiz: inside one transaction
 * it replaces any entry with the same online id and starts image and audio downloads keyed by the
 * new row ids. Each method that writes ends by calling ReloadNotifier.notifyListeners so listeners
 * reload.
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract.TableColumns;
import com.pridevel.pridevel.data.listener.ReloadNotifier;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.AudioDownloader;
import com.pridevel.pridevel.resource.ImageDownloader;
import com.pridevel.pridevel.sceneOnlineResources.quizloader.CategoryMapper;

import javax.annotation.Nonnull;

public class QuizEntryTable {

    public static Cursor getAllEntries(){
        return queryEntries(null, null);
    }

    /**
     * Every entry query sorts by nameOfUpdateColumn, newest first; the caller must close the
     * returned cursor.
     */
    private static Cursor queryEntries(String selection, String[] selectionArgs) {
        return MainApplication.repository.getReadableDatabase().query(
                "entry",
                TableColumns.QUIZ_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                "nameOfUpdateColumn DESC"
        );
    }

    /**
     * Returns null when no entry has this id or when its quiz_online_id is null.
     */
    public static  String getQuizOnlineId(@NonNull String entryId){
        Cursor cursor = queryEntries("_id = ?", new String[] {entryId});
        if(null != cursor){
            String quizOnlineId = null;
            if(cursor.moveToFirst()) {
                quizOnlineId = cursor.getString(cursor.getColumnIndex("quiz_online_id"));
            }
            cursor.close();
            return quizOnlineId;
        }
        return null;
    }

    public static Cursor getEntryById(@NonNull String entryId){
        return queryEntries("_id = ?", new String[] {entryId});
    }

    /**
     * Returns 1 for a quiz and 0 for flashcards only, as written by saveEntry and importQuiz. The
     * cursor must already be on a row.
     */
    public static int getIsQuiz(@NonNull Cursor cursor){
        return cursor.getInt(cursor.getColumnIndex("quiz_is_quiz"));
    }

    /**
     * Sets the online id, user id and slug on the entry whose _id is localId, then saves each
     * question through QuestionDao with its server and local ids. quiz must not be null. The entry
     * update and the question saves are separate writes, not one transaction.
     */
    public static void saveOnlineQuiz(String userId, String onlineId, String localId, String slug, Quiz quiz ){
        String whereClause = "_id = ?";
        ContentValues updateValues = new ContentValues();
        updateValues.put("quiz_online_id", onlineId);
        updateValues.put("quiz_online_user_id", userId);
        updateValues.put("quiz_online_slug", slug);
        MainApplication.repository.getWritableDatabase().update("entry", updateValues, whereClause, new String[]{localId});
        if(null != quiz.questions) {
            for (Question question : quiz.questions) {
                QuestionDao.saveQuestion(question.id, question.localId, question);
            }
        }
        ReloadNotifier.notifyListeners();
    }

    /**
     * onlineId must parse as an integer, or a NumberFormatException is thrown. Because it is
     * parsed, "042" matches a stored 42. Any number of matching rows above zero counts as stored.
     */
    public static boolean isOnlineQuizStored(String onlineId){
        Boolean isStored = false;
        String selection = "quiz_online_id = " + Integer.parseInt(onlineId);
        String[] projection = {"quiz_online_id"};
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        Cursor cursor = db.query("entry", projection, selection, null, null, null, null);
        if (cursor.getCount() > 0) {
            isStored = true;
        }
        cursor.close();
        return isStored;
    }

    /**
     * Any id other than -2 updates that row; an id with no row changes nothing and inserts
     * nothing. isQuiz is unboxed, so null throws. Listeners are notified in every case.
     */
    public static void saveEntry(String title, String category, Boolean isQuiz, int id) {
        // Gets the data repository in write mode
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("category", category);

        if (isQuiz) {
            values.put("quiz_is_quiz", 1);
        } else {
            values.put("quiz_is_quiz", 0);
        }

        // -2 marks a new entry that has no row yet
        if(id != -2) {
            String whereClause = "_id = " + id;
            db.update(
                    "entry",
                    values,
                    whereClause,
                    null);
        }
        else {
            // Insert the new row, returning the primary key value of the new row
            db.insert(
                    "entry",
                    null,
                    values);
        }
        ReloadNotifier.notifyListeners();
    }

    /**
     * Writes the entry first, then each question, then that question's answers, using each new row
     * id as the parent key of the next level. Any exception thrown inside the try ends the import
     * and undoes every row written so far, but downloads that have already started keep running.
     */
    public static void importQuiz(@Nonnull Quiz quiz, Context context){
        ImageDownloader imageDownloader = new ImageDownloader();
        AudioDownloader audioDownloader = new AudioDownloader(context);
        // Gets the data repository in write mode
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        // One transaction, so an import that stops partway leaves the stored quizzes as they were.
        db.beginTransaction();
        try {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("title", quiz.quizTitle);
            // categoryId is the server's number; the category column holds the category name.
            values.put("category", CategoryMapper.categoryNameFromId(quiz.categoryId));
            // quiz.id is stored as text-compatible data and matched below as
            // String.valueOf(quiz.id), so both sides use the same form.
            values.put("quiz_online_id", quiz.id);
            values.put("quiz_online_user_id", quiz.userId);
            values.put("quiz_online_slug", quiz.slug);

            // A flashcardOnly of 0 means a full quiz; any other value stores the entry as
            // flashcards only.
            if (quiz.flashcardOnly == 0) {
                values.put("quiz_is_quiz", 1);
            } else {
                values.put("quiz_is_quiz", 0);
            }

            String whereClause = "quiz_online_id = ?";
            // Removing the entry with this online id first means re-importing the same quiz
            // replaces its entry row rather than adding a second one.
            db.delete("entry", whereClause, new String[]{String.valueOf(quiz.id)});
            // The new entry's row id links every question below through
            // question_corresponding_quiz.
            long quizId = db.insert("entry", null, values);

            if(null != quiz.questions) {
                for (Question question : quiz.questions) {
                    ContentValues questionValues = new ContentValues();
                    // The text "null" is turned into a Java null so that the null checks and empty
                    // checks below treat it as missing.
                    question.explanation = nullIfLiteralNull(question.explanation);
                    question.questionImagePath = nullIfLiteralNull(question.questionImagePath);
                    question.questionAudioPath = nullIfLiteralNull(question.questionAudioPath);
                    question.questionName = nullIfLiteralNull(question.questionName);
                    question.questionTimeSeconds = nullIfLiteralNull(question.questionTimeSeconds);
                    question.questionTimeMinutes = nullIfLiteralNull(question.questionTimeMinutes);
                    question.id = nullIfLiteralNull(question.id);
                    question.lang = nullIfLiteralNull(question.lang);
                    String secondsValue = question.questionTimeSeconds;
                    String minutesValue = question.questionTimeMinutes;
                    int secondsValueInt = 0;
                    int minutesValueInt = 0;
                    if(secondsValue != null && !secondsValue.equals("")){
                        secondsValueInt = Integer.parseInt(secondsValue);
                    }
                    if(minutesValue != null && !minutesValue.equals("")){
                        minutesValueInt = Integer.parseInt(minutesValue);
                    }
                    // For example, minutes "2" and seconds "30" give 30 + 60 × 2 = 150 seconds.
                    // Null or empty parts count as 0, and non-numeric text throws and ends the
                    // import.
                    int totalTimeSeconds = secondsValueInt + (60 * minutesValueInt);
                    questionValues.put("question_title", question.questionName);
                    questionValues.put("question_explanation", question.explanation);
                    questionValues.put("time", totalTimeSeconds);
                    // Stores the type name that QuestionDao maps from answerTypeId, not the raw
                    // id.
                    questionValues.put("type", QuestionDao.getQuestionTypeName(question.answerTypeId));
                    questionValues.put("question_corresponding_quiz", quizId);
                    questionValues.put("question_online_id", question.id);
                    questionValues.put("question_lang", question.lang);

                    // questionId becomes the parent key for this question's answers and for its
                    // media downloads.
                    long questionId = db.insert("questionTable", null, questionValues);

                    if(null != question.questionImagePath){
                        // The final false marks this as a question image; answer images below pass
                        // true.
                        imageDownloader.downloadImage(context, question.questionImagePath, questionId, false);
                    }
                    if(null != question.questionAudioPath){
                        audioDownloader.downloadAudio(context, question.questionAudioPath, questionId);
                    }

                    if(null != question.answers){
                        for(Answer answer : question.answers){
                            answer.answerSecondHalfTitle = nullIfLiteralNull(answer.answerSecondHalfTitle);
                            answer.answerTitle = nullIfLiteralNull(answer.answerTitle);
                            answer.sequenceOrder = nullIfLiteralNull(answer.sequenceOrder);
                            answer.isAnswerBlank = nullIfLiteralNull(answer.isAnswerBlank);
                            answer.isAnswerCorrect = nullIfLiteralNull(answer.isAnswerCorrect);
                            ContentValues answerValues = new ContentValues();

                            // Answer type "3" stores the two halves swapped
                            if("3".equals(question.answerTypeId)){
                                answerValues.put("answer_text", answer.answerSecondHalfTitle);
                                answerValues.put("answer_text_second_half", answer.answerTitle);
                            } else {
                                answerValues.put("answer_text", answer.answerTitle);
                                answerValues.put("answer_text_second_half", answer.answerSecondHalfTitle);
                            }

                            // sequenceOrder must be numeric text when present. Otherwise parseInt
                            // throws, the catch ends the import, and rows inserted so far are
                            // undone.
                            if(null != answer.sequenceOrder) {
                                answerValues.put("answer_order_number", Integer.parseInt(answer.sequenceOrder));
                            }
                            if(null != answer.isAnswerBlank) {
                                // The text "on" stores 0 and any other non-null text stores 1; a
                                // null leaves the column unset.
                                if(answer.isAnswerBlank.equals("on")){
                                    answerValues.put("answer_is_blank", 0);
                                } else {
                                    answerValues.put("answer_is_blank", 1);
                                }
                            }

                            if(null != answer.isAnswerCorrect) {
                                // isAnswerCorrect must be numeric text; for example "1" stores 1,
                                // and non-numeric text throws and ends the import.
                                answerValues.put("answer_is_true_value", Integer.parseInt(answer.isAnswerCorrect));
                            }
                            answerValues.put("answer_lang_second_half", answer.answerSecondHalfLang);
                            answerValues.put("answer_lang", answer.lang);
                            answerValues.put("answer_type", answer.type);
                            answerValues.put("answer_corresponding_question", questionId);

                            long answerId = db.insert("answerTable", null, answerValues);

                            //Download answer image if type is image
                            if(answer.type == 1){
                                // answerTitle is passed as the image path even for answer type
                                // "3", where answer_text holds the second half instead.
                                imageDownloader.downloadImage(context, answer.answerTitle, answerId, true);
                            }
                        }

                    }

                }
            }
            // Reached only when every insert ran without an exception; without this call
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();

        } catch (Exception e){
        } finally {
            // Always ends the transaction: it commits if setTransactionSuccessful ran, and
            // otherwise discards every insert and the delete.
            db.endTransaction();
        }
        // Listeners are notified even when the import stopped partway through and was undone.
        ReloadNotifier.notifyListeners();
    }

    /**
     * Only the exact lowercase text "null" is mapped; "NULL" and "" pass through unchanged.
     */
    private static String nullIfLiteralNull(String value){
        if("null".equals(value)){
            return null;
        }
        return value;
    }

    /**
     * Deletes only the entry row with this _id. If no row matches, nothing is deleted, but
     * listeners are still notified.
     */
    public static void deleteEntry(String id) {
        // Define 'where' part of query.
        String selection = "_id = ?";
        // Issue SQL statement.
        MainApplication.repository.getWritableDatabase().delete("entry", selection, new String[]{id});
        ReloadNotifier.notifyListeners();
    }
}

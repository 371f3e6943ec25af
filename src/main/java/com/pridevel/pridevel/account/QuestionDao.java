package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for questions, using the shared repository database.
 */
public class QuestionDao {

    /*
        Gets Cursor containing list of all Questions in DB
     */
    public static Cursor getAllQuestions(){
        return queryQuestions(null, null, null);
    }

    /**
     * order is a column name; " ASC" is appended, so passing a column with its own direction would
     * make invalid SQL.
     */
    private static Cursor queryQuestions(String selection, String[] selectionArgs, String order){
        // add sort order based on input
        String sortOrder = null;
        if(order != null){
            sortOrder = order + " ASC";
        }

        // create database instance
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // query database for Questions
        return db.query(
                "questionTable",
                DatabaseContract.TableColumns.QUESTION_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    /*
        Gets Cursor containing list of all Questions associated with given Quiz
     */
    public static Cursor getQuestionsByQuiz(@NonNull String quizId, String order){
        String selection = "question_corresponding_quiz = ?";

        String[] selectionArgs = new String[] {quizId};

        return queryQuestions(selection, selectionArgs, order);
    }

    public static Cursor getQuestionById(@NonNull String questionId){
        String selection = "_id = ?";

        String[] selectionArgs = new String[] {questionId};

        return queryQuestions(selection, selectionArgs, null);
    }

    /**
     * Returns null when no question has this online id.
     */
    public static String getQuestionIdByOnlineId(@NonNull String onlineId){
        String questionId = null;

        String selection = "question_online_id = ?";

        String[] selectionArgs = new String[] {onlineId};

        Cursor cursor = queryQuestions(selection, selectionArgs, null);
        if(cursor != null){
            if(cursor.moveToFirst()) {
                questionId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        return questionId;
    }

    /*
        Function finds and returns the questionOnlineId based on given localQuestionId
     */
    public static String getQuestionOnlineId(@NonNull String questionId){
        // define empty questionOnlineId
        String questionOnlineId = null;

        // define query parameters
        String selection = "_id = ?";
        String[] selectionArgs = new String[] {questionId};

        // query database
        Cursor cursor = queryQuestions(selection, selectionArgs, null);

        // if the question exists (a matching row was found)
        if(cursor != null){
            // if it is possible to move the cursor to the first element
            if(cursor.moveToFirst()){
                // extract the question's online id from the record
                questionOnlineId = cursor.getString(cursor.getColumnIndex("question_online_id"));
            }
            // close the cursor whether or not a row was found
            cursor.close();
        }

        // return the question's online id
        return questionOnlineId;
    }

    /*
        Function finds and returns the question title based on given localQuestionId
     */
    public static String getQuestionTitle(@NonNull String questionId){
        // define empty question title
        String questionTitle = "N/A";

        // define query parameters
        Cursor cursor = QuestionDao.getQuestionById(questionId);

        // if such a question exists
        if(cursor != null){
            // if it is possible to move the cursor to the first element
            if(cursor.moveToFirst()){
                // extract the question's title
                questionTitle = cursor.getString(cursor.getColumnIndex("question_title"));
            }
            cursor.close();
        }

        return questionTitle;
    }

    /**
     * The integers are joined into an IN list, e.g. [3, 7] gives "_id IN (3, 7)"; an empty list
     * makes "IN ()", which matches no rows.
     */
    public static Cursor getQuestionsByIds(@NonNull ArrayList<Integer> uniqueQuestionIdArray,
                                           String order){
        String selection = "_id IN (" + TextUtils.join(", ", uniqueQuestionIdArray) + ")";
        return queryQuestions(selection, null, order);
    }

    /**
     * Stores the server id on an existing question, then on each answer; answer.id is treated as
     * the answer's online id and localId as its row id.
     */
    public static void saveQuestion(String questionOnlineId, String questionId, Question question){
        String selection = "_id = " + questionId;

        ContentValues values = new ContentValues();

        values.put("question_online_id", questionOnlineId);

        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        db.update("questionTable", values, selection, null);

        // save answerOnlineIds
        List<Answer> answers = question.answers;
        if(answers != null) {
            for (Answer answer : answers) {
                AnswerDao.saveAnswerOnlineId(answer.id, answer.localId, answer);
            }
        }
    }

    /*
        Gets Integer number of questions in given Quiz
     */
    public static int countQuestionsInQuiz(String quizId){
        Cursor cursor = getQuestionsByQuiz(quizId, null);
        int numQuestions = cursor.getCount();
        cursor.close();

        return numQuestions;
    }

    public static int readQuestionId(Cursor cursor){
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    /**
     * Codes "0" to "5" map to type names; any other code falls back to multipleChoice. A null code
     * throws in the switch.
     */
    public static String getQuestionTypeName(String typeCode){
        // define and initialize questionTypeName String to default multipleChoice
        String questionTypeName = "multipleChoice";

        switch(typeCode){
            case "0":
                questionTypeName = "multipleChoice";
                break;
            case "1":
                questionTypeName = "fillInTheBlanks";
                break;
            case "2":
                questionTypeName = "matching";
                break;
            case "3":
                questionTypeName = "ordering";
                break;
            case "4":
                questionTypeName = "flashcard";
                break;
            case "5":
                questionTypeName = "speechRecognition";
                break;
        }

        return questionTypeName;
    }

    public static void deleteQuestion(String questionId){
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        // The id is concatenated into the where clause, so it must be numeric.
        db.delete("questionTable", "_id=" + questionId, null);
    }
}

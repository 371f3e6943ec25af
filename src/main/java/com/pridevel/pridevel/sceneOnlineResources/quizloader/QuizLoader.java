/*
 * Gathers a locally stored quiz, its questions and their answers into a Quiz model on a background
 * thread, uploading the images and audio it refers to through QuizRepository along the way.
 * loadQuizAsync reads the entry's title on the calling thread and reports it through onTitle. It
 * then starts a thread that runs buildQuiz, which calls loadQuestions, which calls loadAnswers for
 * each question. onProgress and onQuizLoaded are called from that worker thread, so a callback
 * that touches views must move that work to the UI thread. Local image paths are swapped for
 * random names that the uploads use, so the built model refers to the uploaded copies.
 */
package com.pridevel.pridevel.sceneOnlineResources.quizloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pridevel.pridevel.account.AnswerDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.ImagePayload;
import com.pridevel.pridevel.resource.QuizRepository;
import com.pridevel.pridevel.helpers.FileNames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class QuizLoader {
    /**
     * Expects a row for quizId in the entry table. The cursor stays open for the worker thread,
     * which reads the entry's other columns from it.
     */
    public static void loadQuizAsync(final int quizId, final boolean isPublic, final Context context, final LoadCallback callback, final QuizRepository repo) {

        final Cursor cursor = QuizEntryTable.getEntryById(String.valueOf(quizId));
        cursor.moveToFirst();
        callback.onTitle(cursor.getString(cursor.getColumnIndex("title")));
        // Each call replaces the static loaderThread with a new thread; an earlier thread keeps
        // running.
        loaderThread = new Thread() {
            @Override
            public void run() {
                // quiz is null when there is no current player cursor, and the callback then
                // receives null.
                Quiz quiz = buildQuiz(quizId, cursor, callback, context, repo);
                callback.onQuizLoaded(quiz, quizId, isPublic);
                cursor.close();
            }
        };
        loaderThread.start();
    }

    /**
     * Reads the current player for the remote user id, and the entry row for the ids, title and
     * category. When the player cursor has no row, a Quiz with none of these fields set is
     * returned; only a null player cursor gives null.
     */
    private static Quiz buildQuiz(int quizId, Cursor cursor, LoadCallback callback, Context context, QuizRepository repo)  {
        Cursor playerCursor = PlayerTable.getCurrentPlayerCursor();
        if (playerCursor != null) {
            Quiz quiz = new Quiz();
            if (playerCursor.moveToFirst()) {

                String quizLocalId = cursor.getString(cursor.getColumnIndex("_id"));
                String userId = String.valueOf(playerCursor.getInt(playerCursor.getColumnIndex("player_remote_id")));
                String quizOnlineId = cursor.getString(cursor.getColumnIndex("quiz_online_id"));
                String quizTitle = cursor.getString(cursor.getColumnIndex("title"));
                String category = cursor.getString(cursor.getColumnIndex("category"));

                // An unknown category name becomes 1.
                int categoryId = CategoryMapper.categoryIdFromName(category);

                int isQuiz = cursor.getInt(cursor.getColumnIndex("quiz_is_quiz"));

                quiz.localId = quizLocalId;
                quiz.userId = userId;
                quiz.id = quizOnlineId;
                quiz.quizTitle = quizTitle;
                quiz.categoryId = categoryId;
                cursor.close();

                // flashcardOnly is 1 for a flashcard payment, or for a course payment when the
                // entry isn't marked as a quiz. A course payment with quiz_is_quiz 0 gives 1, and
                // with 1 gives 0; other payment types give 0.
                if (PaymentType.isFlashcardPayment() || (PaymentType.isCoursePayment() && isQuiz != 1)) {
                    quiz.flashcardOnly = 1;
                } else {
                    quiz.flashcardOnly = 0;
                }

                quiz.questions = loadQuestions(quizId, context, callback, repo);
            }

            playerCursor.close();
            return quiz;
        }
        return null;
    }

    private static ArrayList<Question> loadQuestions(int quizId, Context context, LoadCallback callback, QuizRepository repo) {
        Cursor cursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), null);
        ArrayList<Question> questions = new ArrayList<>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The position is zero-based and is sent before each question is built, so five
            // questions report 0 to 4 out of 5.
            callback.onProgress(cursor.getPosition(), cursor.getCount());
            Question question = new Question();
            int questionId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
            // time is stored in seconds as text and split into minutes and leftover seconds, so
            // 135 gives 2 minutes and 15 seconds. A non-numeric value makes parseInt throw
            // NumberFormatException.
            int totalInSeconds = Integer.parseInt(cursor.getString(cursor.getColumnIndex("time")));

            int totalInMinutes = totalInSeconds/60;
            int leftOverSeconds = totalInSeconds - (totalInMinutes * 60);

            String questionType = cursor.getString(cursor.getColumnIndex("type"));
            String questionTitle = cursor.getString(cursor.getColumnIndex("question_title"));
            String questionExplanation = cursor.getString(cursor.getColumnIndex("question_explanation"));
            String questionImagePath = cursor.getString(cursor.getColumnIndex("image_path"));
            String questionLang = cursor.getString(cursor.getColumnIndex("question_lang"));
            String questionOnlineId = cursor.getString(cursor.getColumnIndex("question_online_id"));
            String questionAudioPath  =  cursor.getString(cursor.getColumnIndex("audio_path"));

            question.questionTimeSeconds = Integer.toString(leftOverSeconds);
            question.questionTimeMinutes = Integer.toString(totalInMinutes);
            question.questionName = questionTitle;
            question.answerTypeId = questionType;
            question.lang = questionLang;
            question.id = questionOnlineId;
            question.localId = String.valueOf(questionId);

            if (questionExplanation != null) {
                question.explanation = questionExplanation;
            }
            if (questionImagePath != null) {
                // The question keeps a random UUID name, and the image is uploaded under that same
                // name, so the model and the upload share it.
                String imageName = UUID.randomUUID().toString();
                question.questionImagePath = imageName;
                uploadImage(context, questionImagePath, imageName, repo);
            }
            if (questionAudioPath != null) {
                //keep only the file name when a path is given
                String fileName;
                if (questionAudioPath.contains("/")) {
                    fileName = FileNames.fileNameFromUrl(questionAudioPath);
                } else {
                    fileName = questionAudioPath;
                }
                question.questionAudioPath = fileName;
                // The model keeps only the file name, while uploadAudio gets the full stored path.
                repo.uploadAudio(questionAudioPath);
            }

            // Each question opens its own answer cursor while the question cursor is still open.
            question.answers = loadAnswers(questionId, context, repo);
            questions.add(question);
            cursor.moveToNext();
        }
        cursor.close();
        return questions;
    }

    private static ArrayList<Answer> loadAnswers(int questionId, Context context, QuizRepository repo) {
        ArrayList<Answer> answers = new ArrayList<>();
        Cursor cursor = AnswerDao.getAnswersForQuestion(questionId);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Answer answer = new Answer();
            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String secondHalfText = cursor.getString(cursor.getColumnIndex("answer_text_second_half"));
            String secondHalfLang = cursor.getString(cursor.getColumnIndex("answer_lang_second_half"));
            answer.answerTitle = answerText;
            answer.isAnswerCorrect = cursor.getString(cursor.getColumnIndex("answer_is_true_value"));
            answer.isAnswerBlank = cursor.getString(cursor.getColumnIndex("answer_is_blank"));
            answer.sequenceOrder = cursor.getString(cursor.getColumnIndex("answer_order_number"));
            answer.type = cursor.getInt(cursor.getColumnIndex("answer_type"));
            answer.lang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            answer.id = cursor.getString(cursor.getColumnIndex("answer_online_id"));
            answer.localId = cursor.getString(cursor.getColumnIndex("_id"));
            answer.secondRemoteId = cursor.getString(cursor.getColumnIndex("answer_online_id_second_half"));
            // A second-half language is copied only when second-half text exists.
            if (secondHalfText != null) {
                answer.answerSecondHalfTitle = secondHalfText;
                if (secondHalfLang != null) {
                    answer.answerSecondHalfLang = secondHalfLang;
                }
            }

            // type 1 answers hold an image path; the image is uploaded and replaced by a generated name
            if (answer.type == 1) {
                String answerRemoteImageName = UUID.randomUUID().toString();
                // The upload comes before the overwrite below, because it reads the image path
                // from answerTitle.
                uploadImage(context, answer.answerTitle, answerRemoteImageName, repo);
                answer.answerTitle = answerRemoteImageName;
            }

            answers.add(answer);
            cursor.moveToNext();
        }

        cursor.close();
        return answers;
    }

    /**
     * Re-encodes the file as a lossless PNG, then Base64, before upload. A missing file is only
     * logged, and a file that is no picture is skipped; either way the question keeps its
     * generated name.
     */
    private static void uploadImage(Context context, String imagePath, String imageName, QuizRepository repo) {
        try {
            File file = new File(imagePath);
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null) {
                return;
            }

            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // PNG ignores the quality argument, so 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
            byte[] bytes = byteArrayBitmapStream.toByteArray();
            // Base64.DEFAULT wraps the encoded text with line breaks.
            String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            ImagePayload payload = new ImagePayload();
            payload.name = imageName;
            payload.data = encodedImage;
            repo.uploadImage(context, payload);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the most recently started loader thread, shared by all calls.
     */
    private static Thread loaderThread;
}

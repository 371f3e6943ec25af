/*
 * Covers the online course path, where a Course object arrives as the "courseModel" extra and each
 * lesson's blocks are fetched from the test backend by slug. startBackend runs once per class. It
 * registers one course whose lesson has an HTML block, a video block and a quiz block, and it
 * stores the same quiz as public in the library. openCourse waits for the guest session and then
 * launches the course screen. Because fetches are asynchronous, the tests poll with
 * TestBackend.waitFor and flush the main looper before they read list rows.
 */
package com.pridevel.pridevel.scenes.lessons.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridevel.backend.QuizLibrary;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteCourseTest {

    /**
     * The quiz has one question. It is embedded in the lesson's quiz block and also stored in the
     * library under key "7", its own id, so both copies match.
     */
    private static final String QUIZ = "{\"id\":\"7\",\"quizTitle\":\"Hola quiz\",\"category_id\":7,\"slug\":\"hola\","
            + "\"question\":[{\"id\":\"70\",\"questionName\":\"Hola?\",\"answerType_id\":\"0\",\"answers\":[]}]}";

    @BeforeClass
    public static void startBackend() throws Exception {
        // The course JSON gives the lesson the slug "greetings", the one
        // opensLessonBySlugAndPlaysItsQuiz asks for.
        TestBackend.start().courses.addCourse("{\"name\":\"Spanish\",\"lessons\":[{\"slug\":\"greetings\",\"name\":\"Greetings\",\"order\":\"1\","
                + "\"blocks\":[{\"html_content\":\"<b>Hola</b>\"},{\"video_uri\":\"https://www.youtube.com/watch?v=vid9\"},"
                + "{\"quiz\":" + QUIZ + "}]}]}");
        QuizLibrary.StoredQuiz stored = new QuizLibrary.StoredQuiz();
        stored.quiz = new Gson().fromJson(QUIZ, JsonObject.class);
        // The stored quiz is marked public.
        stored.isPublic = true;
        TestBackend.server.library.quizzes.put("7", stored);
    }

    /** The course a course browser would send: its lessons without their blocks. */
    private static ViewCourseActivity openCourse(String slug) throws Exception {
        TestBackend.waitForGuest();
        Lesson lesson = new Lesson();
        lesson.slug = slug;
        lesson.name = "Greetings";
        lesson.order = "1";
        Course course = new Course();
        course.name = "Spanish";
        course.copyright = "Teachers";
        // Lessons are sent without blocks, so any blocks the lesson screen shows must come from
        // the backend fetch on click.
        course.lessons = new ArrayList<>();
        course.lessons.add(lesson);
        Intent intent = new Intent().putExtra("courseModel", course);
        return Robolectric.buildActivity(ViewCourseActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Runs pending main-thread work first so the RecyclerView has laid out its rows before one
        // is read by position.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position);
    }

    @Test
    public void opensLessonBySlugAndPlaysItsQuiz() throws Exception {
        final ViewCourseActivity course = openCourse("greetings");
        assertEquals("Spanish", course.getSupportActionBar().getTitle());
        // The add button is hidden for a remote course.
        assertEquals(View.GONE, course.findViewById(R.id.fab).getVisibility());
        RecyclerView lessons = course.findViewById(R.id.recyclerView);
        assertEquals("Greetings", ((TextView) row(lessons, 0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("Unlocked", ((TextView) row(lessons, 0).findViewById(R.id.subTitleTV)).getText().toString());

        shadowOf(course).clickMenuItem(R.id.action_credits);
        assertEquals("Copyright - Teachers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        row(lessons, 0).performClick();
        final Intent[] opened = new Intent[1];
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent it returns, so it must be kept on the poll that finds it.
        TestBackend.waitFor(() -> (opened[0] = shadowOf(course).getNextStartedActivity()) != null);
        assertEquals(ViewLessonActivity.class.getName(), opened[0].getComponent().getClassName());
        Lesson lesson = (Lesson) opened[0].getSerializableExtra("lessonModel");
        // The lesson that arrives holds the 3 blocks from the backend, where the course screen
        // sent none.
        assertEquals(3, lesson.blocks.length);

        final ViewLessonActivity view = Robolectric.buildActivity(ViewLessonActivity.class, opened[0]).setup().get();
        assertEquals("Greetings", view.getSupportActionBar().getTitle());
        assertEquals(View.GONE, view.findViewById(R.id.fab).getVisibility());
        RecyclerView blocks = view.findViewById(R.id.recyclerView);
        // The HTML block is shown as text, so "<b>Hola</b>" reads as "Hola" without its tags.
        assertEquals("Hola", ((TextView) row(blocks, 0).findViewById(R.id.htmlContentTV)).getText().toString());
        row(blocks, 1).findViewById(R.id.cardView).performClick();
        // Tapping the video card starts an activity whose data is the video block's URL.
        assertEquals("https://www.youtube.com/watch?v=vid9", shadowOf(view).getNextStartedActivity().getDataString());
        // The quiz card's subtitle is built from the question count, here "1 question".
        assertEquals("1 question", ((TextView) row(blocks, 2).findViewById(R.id.quizSubTitle)).getText().toString());

        row(blocks, 2).findViewById(R.id.cardView).performClick();
        // Tapping the quiz card opens a dialog named after the quiz. Its play button leads on to
        // PlayersActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hola quiz", ((TextView) dialog.findViewById(R.id.resourceName)).getText().toString());
        dialog.findViewById(R.id.playBtn).performClick();
        final Intent[] play = new Intent[1];
        TestBackend.waitFor(() -> (play[0] = shadowOf(view).getNextStartedActivity()) != null);
        assertEquals(PlayersActivity.class.getName(), play[0].getComponent().getClassName());
        // The played quiz is passed as "mOnlineQuizModel" and carries id "7" with its single
        // question. The dialog is closed by then.
        Quiz quiz = (Quiz) play[0].getSerializableExtra("mOnlineQuizModel");
        assertEquals("7", quiz.id);
        assertEquals(1, quiz.questions.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownLessonShowsUnavailable() throws Exception {
        // No lesson has the slug "missing", so the fetch fails.
        final ViewCourseActivity course = openCourse("missing");
        RecyclerView lessons = course.findViewById(R.id.recyclerView);
        row(lessons, 0).performClick();

        TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to fetch lesson, please check your internet connection.", shadowOf(dialog).getMessage().toString());
        // On failure an error dialog is shown, no activity starts, and the lesson row stays
        // visible.
        assertNull(shadowOf(course).getNextStartedActivity());
        assertEquals(View.VISIBLE, row(lessons, 0).findViewById(R.id.lessonLL).getVisibility());
    }
}

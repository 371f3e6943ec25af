/*
 * Robolectric tests of the lesson screen, which lists a lesson's text, video and quiz blocks in a
 * RecyclerView hosted by BlocksFragment. Each test instance creates its own course and lesson with
 * ViewCourseActivityTest's helpers. It seeds blocks through BlockDao and quizzes through Fixtures
 * plus raw question inserts, then opens the screen by lesson id. The tests drive the add and edit
 * dialogs and compare the rows shown with the rows BlockDao stores. They also check the intents
 * started to play, edit or watch, that a reload closes the old cursor, and how a recycled row
 * rebinds.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.BlockDao;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.pridevel.pridevel.scenes.lessons.ViewCourseActivityTest.addCourse;
import static com.pridevel.pridevel.scenes.lessons.ViewCourseActivityTest.addLesson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewLessonActivityTest {

    /**
     * JUnit builds a new instance for each test, so this initializer gives every test a fresh
     * course and lesson.
     */
    private final String lessonId = addLesson(addCourse("Course"), "Lesson");

    /** A quiz entry as NewQuizActivity saves it, with the given number of questions; returns its _id. */
    private static String addQuiz(String title, int questions) {
        String id = String.valueOf(Fixtures.quiz(title));
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < questions; i++) {
            ContentValues values = new ContentValues();
            values.put("question_title", "Q" + i);
            values.put("question_corresponding_quiz", id);
            db.insert("questionTable", null, values);
        }
        return id;
    }

    private void addBlock(String text, String video, String quizId) {
        ContentBlock block = new ContentBlock();
        block.htmlContent = text;
        block.videoUri = video;
        // A quiz is referenced only by its localId, and the lesson only by its id.
        if (quizId != null) {
            block.quiz = new Quiz();
            block.quiz.localId = quizId;
        }
        block.lesson = new Lesson();
        block.lesson.id = lessonId;
        BlockDao.saveBlock(RuntimeEnvironment.getApplication(), block);
    }

    private Cursor blocks() {
        return BlockDao.getBlocksByLesson(RuntimeEnvironment.getApplication(), lessonId);
    }

    private ViewLessonActivity open() {
        // The lesson id is passed under the key held in R.string.indexTag.
        Intent intent = new Intent().putExtra(RuntimeEnvironment.getApplication().getString(R.string.indexTag), lessonId);
        return Robolectric.buildActivity(ViewLessonActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        // Idling lets the RecyclerView lay out its rows. getChildAt counts only attached children,
        // so the child index equals the block position only while no row has scrolled off.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the edit dialog of the block at the given row. */
    private static Dialog edit(Activity activity, int position) {
        // Clicking a row's card opens that block's options dialog.
        row(activity, position).findViewById(R.id.cardView).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsBlocksAndDeletesLesson() {
        addBlock("Hello", null, null);
        addBlock(null, "abc123", null);
        addBlock(null, null, addQuiz("Dates", 2));
        ViewLessonActivity activity = open();

        assertEquals("Lesson", activity.getSupportActionBar().getTitle());
        // Rows appear in the order the blocks were saved.
        assertEquals("Hello", text(row(activity, 0), R.id.htmlContentTV));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.youTubeThumbnailView).getVisibility());
        assertEquals("Dates", text(row(activity, 2), R.id.quizTitle));
        assertEquals("2 questions", text(row(activity, 2), R.id.quizSubTitle));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Confirming the delete finishes the screen and removes all of the lesson's blocks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(0, blocks().getCount());
    }

    @Test
    public void addsTextVideoAndQuizBlocks() {
        String other = addQuiz("Other", 0);
        addQuiz("Chosen", 0);
        ViewLessonActivity activity = open();
        TextView empty = activity.findViewById(R.id.noPersonalCoursesWarningTV);
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addTextBtn).performClick();
        ((EditText) dialog.findViewById(R.id.contentTextView)).setText("Some text");
        dialog.findViewById(R.id.doneBtn).performClick();
        assertEquals("Some text", text(row(activity, 0), R.id.htmlContentTV));

        activity.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addVideoBtn).performClick();
        ((EditText) dialog.findViewById(R.id.youtubeVideoIdEditText)).setText("vid42");
        dialog.findViewById(R.id.doneBtn).performClick();

        activity.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addResourceBtn).performClick();
        ListView quizzes = dialog.findViewById(R.id.existingResourcesLV);
        // The test does not fix the order of the quiz list, so it clicks whichever position is not
        // "Other", which leaves "Chosen".
        int chosen = ((Integer.valueOf(other) == quizzes.getAdapter().getItemId(0))) ? 1 : 0;
        quizzes.performItemClick(quizzes.getAdapter().getView(chosen, null, quizzes), chosen, quizzes.getAdapter().getItemId(chosen));
        dialog.findViewById(R.id.doneBtn).performClick();

        Cursor cursor = blocks();
        assertEquals(3, cursor.getCount());
        cursor.moveToPosition(1);
        assertEquals("vid42", cursor.getString(cursor.getColumnIndex("block_video_url")));
        // block_order counts from 0, so the second block added stores 1.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("block_order")));
        cursor.moveToPosition(2);
        // The stored resource is the clicked item's id as text.
        assertEquals(String.valueOf(quizzes.getAdapter().getItemId(chosen)), cursor.getString(cursor.getColumnIndex("block_corresponding_resource")));
        cursor.close();
        assertEquals("Chosen", text(row(activity, 2), R.id.quizTitle));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void addsQuizMadeInNewQuizActivity() {
        ViewLessonActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addResourceBtn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noResourcesTV).getVisibility());
        // Creating a flashcard quiz starts NewQuizActivity for a result with request code 2. A
        // quiz is then made there, and the lesson screen gets RESULT_CANCELED with no data, yet
        // the test still expects the new quiz "Cards" to be listed and added with the
        // flashcardGreen title colour.
        dialog.findViewById(R.id.createFlashcardBtn).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewQuizActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.requestCode);
        NewQuizActivity make = Robolectric.buildActivity(NewQuizActivity.class, request.intent).setup().get();
        ((EditText) make.findViewById(R.id.quizTitleField)).setText("Cards");
        make.findViewById(R.id.fab_new_quiz).performClick();
        ListView categories = make.findViewById(R.id.newQuizCategoriesListView);
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.existingResourcesLV).getVisibility());
        dialog.findViewById(R.id.doneBtn).performClick();
        assertEquals("Cards", text(row(activity, 0), R.id.quizTitle));
        assertEquals(activity.getResources().getColor(R.color.flashcardGreen),
                ((TextView) row(activity, 0).findViewById(R.id.quizTitle)).getCurrentTextColor());
    }

    @Test
    public void editsAndDeletesTextBlock() {
        addBlock("Old", null, null);
        addBlock("Second", null, null);
        ViewLessonActivity activity = open();

        Dialog dialog = edit(activity, 0);
        // findViewById on a view whose own id matches returns that view, so this reads the
        // dialog's heading text.
        assertEquals("Text Options", text(dialog.findViewById(R.id.editBlockTV), R.id.editBlockTV));
        dialog.findViewById(R.id.editBtn).performClick();
        EditText content = dialog.findViewById(R.id.contentTextView);
        assertEquals("Old", content.getText().toString());
        content.setText("New");
        dialog.findViewById(R.id.doneBtn).performClick();
        assertEquals("New", text(row(activity, 0), R.id.htmlContentTV));

        // Deleting a block from its dialog takes no confirmation; only "New" remains, both in the
        // table and in the adapter.
        edit(activity, 1).findViewById(R.id.deleteBtn).performClick();
        Cursor cursor = blocks();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("New", cursor.getString(cursor.getColumnIndex("block_html_content")));
        cursor.close();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void reloadClosesTheListsLastCursor() {
        ViewLessonActivity activity = open();
        BlocksFragment fragment = (BlocksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.blocksFragment);
        // The adapter's cursor is taken before the reload, and onChanged must close it once it
        // loads a new one.
        Cursor shown = fragment.adapter.cursor;

        activity.onChanged();
        assertTrue(shown.isClosed());
    }

    @Test
    public void playsAndEditsQuizAndVideoBlocks() {
        String quizId = addQuiz("Full", 1);
        String emptyQuiz = addQuiz("Empty", 0);
        addBlock(null, null, quizId);
        addBlock(null, null, emptyQuiz);
        addBlock(null, "vid7", null);
        ViewLessonActivity activity = open();

        // The quiz block's play and edit buttons each start an activity carrying the quiz id as
        // dBRowSelected.
        edit(activity, 0).findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayersActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Integer.valueOf(quizId).intValue(), play.getIntExtra("dBRowSelected", -1));

        edit(activity, 0).findViewById(R.id.editBtn).performClick();
        Intent editQuiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizSelectedActivity.class.getName(), editQuiz.getComponent().getClassName());
        assertEquals(Integer.valueOf(quizId).intValue(), editQuiz.getIntExtra("dBRowSelected", -1));

        // A quiz with no questions shows a toast instead of starting play.
        edit(activity, 1).findViewById(R.id.playBtn).performClick();
        assertEquals("Click 'edit' to add questions before you click 'play'.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A video block's play starts an ACTION_VIEW intent whose data ends with the stored video
        // id.
        edit(activity, 2).findViewById(R.id.playBtn).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().endsWith("vid7"));
    }

    @Test
    public void switchesQuizOfBlock() {
        String first = addQuiz("First", 0);
        String second = addQuiz("Second", 0);
        addBlock(null, null, first);
        ViewLessonActivity activity = open();

        Dialog dialog = edit(activity, 0);
        dialog.findViewById(R.id.switchBtn).performClick();
        ListView quizzes = dialog.findViewById(R.id.existingResourcesLV);
        int position = Long.valueOf(second) == quizzes.getAdapter().getItemId(0) ? 0 : 1;
        // The id argument is 0, so the assertion below holds only if the switch takes the quiz
        // from the clicked position.
        quizzes.performItemClick(quizzes.getAdapter().getView(position, null, quizzes), position, 0);
        dialog.findViewById(R.id.doneBtn).performClick();

        Cursor cursor = blocks();
        cursor.moveToFirst();
        assertEquals(second, cursor.getString(cursor.getColumnIndex("block_corresponding_resource")));
        cursor.close();
        assertEquals("Second", text(row(activity, 0), R.id.quizTitle));
    }

    @Test
    public void recycledRowKeepsNoClickOfItsLastBlock() {
        Lesson lesson = new Lesson();
        lesson.blocks = new ContentBlock[]{new ContentBlock(), new ContentBlock()};
        lesson.blocks[0].quiz = new Quiz();
        lesson.blocks[1].htmlContent = "Plain text";
        // The lesson is passed whole under "lessonModel" rather than by id, so nothing is read
        // from the database.
        Intent intent = new Intent().putExtra("lessonModel", lesson);
        ViewLessonActivity activity = Robolectric.buildActivity(ViewLessonActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        BlocksAdapter adapter = (BlocksAdapter) list.getAdapter();

        // One holder is bound first to the quiz block and then to the plain text block. A click on
        // the card must then open no dialog, so the text binding must not keep the click handler
        // left by the quiz binding.
        BlocksAdapter.BlockViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.rowView.findViewById(R.id.cardView).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Drives the online quiz library screen under Robolectric against the BackendServer from
 * TestBackend, whose fields the tests edit directly to seed quizzes, media, users and tokens. Each
 * test opens the screen as the main menu does, acts on lists, dialogs and the search view, and
 * then checks the server's QuizLibrary or the app's SQLite tables, read through OnlineData.column.
 * Network work finishes in the background, so results are polled with waitFor instead of being
 * asserted at once. The server is started once per class, and its stored quizzes are cleared
 * before every test, so expected counts such as 25 public rows start from zero.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridevel.backend.BackendServer;
import com.pridevel.backend.QuizLibrary;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.pridevel.pridevel.TestBackend.waitFor;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.column;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.object;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.press;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.quiz;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineResourcesActivityTest {

    /**
     * Set once in startServer and shared by every test in the class.
     */
    static BackendServer server;
    static QuizLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void emptyLibrary() throws Exception {
        // TestBackend.waitForGuest runs before the library is touched. Clearing only the quizzes
        // map leaves the server object itself in place for the activity.
        TestBackend.waitForGuest();
        library = server.library;
        library.quizzes.clear();
    }

    /**
     * The menu click only records the intent under Robolectric, so it is taken from the shadow and
     * used to build the activity. The screen therefore gets exactly the extras the main menu puts
     * in.
     */
    static OnlineResourcesActivity openFromMainMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.mainMenuOnlineLibrary).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(OnlineResourcesActivity.class, intent).setup().get();
    }

    /** The first view of the class in the tree, as the action bar holds the menu's search view. */
    static <T extends View> T find(View view, Class<T> viewClass) {
        // Checks the view itself before its children, so the search is depth first in child order
        // and a matching root is returned as is.
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(ListView list) {
        // The adapter's count includes footer views such as the loading row. With 20 quizzes and
        // one footer, getCount is 21 and this returns 20.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String title(ListView list, int position) {
        // A fresh row is inflated with a null convertView, so any position the adapter holds can
        // be read, including positions not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.quizTitle)).getText().toString();
    }

    @Test
    public void browsesPublicQuizzesPageByPageAndOwnAfterSignIn() throws Exception {
        // Bob owns 25 public quizzes and one private one. The private quiz must show in neither
        // list, because nobody is signed in as Bob.
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        for (int i = 1; i <= 25; i++) {
            library.store(quiz("Public " + i), bob, true, null);
        }
        library.store(quiz("Bob's private"), bob, false, null);
        final OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        final ListView myList = activity.findViewById(R.id.onlineMyList);

        // page 1, then page 2 as the end of the list shows, then page 3 once scrolled down
        waitFor(() -> rows(publicList) == 20);
        // Selecting the last row of the first 20 brings the list's end into view. That is what
        // asks for more rows, and the remaining 5 of 25 then arrive.
        publicList.setSelection(19);
        waitFor(() -> rows(publicList) == 25);
        // Position 24 holding "Public 25" shows that pages are appended in the order they were
        // stored.
        assertEquals("Public 25", title(publicList, 24));
        assertEquals(0, rows(myList));

        // Ann is a non-pro account. Her private quiz, and not Bob's, is the one expected under
        // "mine".
        BackendServer.Account ann = signIn("Ann", false);
        library.store(quiz("Ann's private"), ann, false, null);
        // signIn writes the player and token straight to storage with no UI involved, so listeners
        // are notified here before the tab switch.
        ProgressNotifier.notifyListenersOnMainThread(activity);
        activity.findViewById(R.id.onlineMyTab).performClick();
        waitFor(() -> rows(myList) == 1);
        assertEquals("Ann's private", title(myList, 0));
        // Switching to the "mine" tab hides the public list rather than only covering it.
        assertEquals(View.GONE, publicList.getVisibility());
    }

    @Test
    public void refusedPageTakesItsLoadingFooterAway() throws Exception {
        signIn("Ann", false);
        // Detaching the account from the stored token makes the server refuse the "mine" request.
        // The app still sends the token under its old name, so the request is made but fails.
        server.accessTokens.get("token-Ann").account = null;
        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView myList = activity.findViewById(R.id.onlineMyList);
        // Passes only if the failure path removes the footer. Otherwise the count stays at one and
        // waitFor keeps polling.
        waitFor(() -> myList.getFooterViewsCount() == 0);
    }

    @Test
    public void searchesByTitleAndShowsAllAgainOnClose() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        for (String title : new String[]{"Capitals of Europe", "Rivers", "Capital cities"}) {
            library.store(quiz(title), bob, true, null);
        }
        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        waitFor(() -> rows(publicList) == 3);
        // The search view sits in the action bar, outside the activity's content view, so the
        // search starts from the decor view.
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);

        // The view is expanded first, then the query is submitted with true. "capital" matches two
        // of the three titles regardless of case, and the order they were stored in is kept.
        searchView.setIconified(false);
        searchView.setQuery("capital", true);
        waitFor(() -> rows(publicList) == 2);
        assertEquals("Capitals of Europe", title(publicList, 0));
        assertEquals("Capital cities", title(publicList, 1));

        // Clearing without submitting and then iconifying is the close gesture, and it must bring
        // back the full list of three.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        waitFor(() -> rows(publicList) == 3);
    }

    /** Waits until the column of the query names a file with these bytes. */
    static void waitForFile(final byte[] bytes, final String sql, final String... args) throws Exception {
        waitFor(() -> {
                // The column can still be null, or point at a file being written, while the
                // download runs. The path, the file's existence and its full contents are all
                // checked before the poll stops.
                String path = column(sql, args);
                return path != null && new File(path).isFile() && Arrays.equals(bytes, Files.readAllBytes(new File(path).toPath()));
        });
    }

    @Test
    public void downloadsQuizWithMediaAndReplacesItOnUpdate() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        // One minute and thirty seconds are expected to become the stored time "90" (1 × 60 + 30).
        JsonObject picture = object("questionName", "Which flag?", "answerType_id", "0", "questionImagePath", "flag",
                "questionTimeMinutes", "1", "questionTimeSeconds", "30");
        JsonArray answers = new JsonArray();
        answers.add(object("answerTitle", "France", "isAnswerCorrect", "1", "sequenceOrder", "1", "type", "0"));
        // An answer of type 1 names a media key, here "map". After download, its answer_text must
        // be a path to a file holding those bytes.
        answers.add(object("answerTitle", "map", "isAnswerCorrect", "0", "sequenceOrder", "2", "type", "1"));
        picture.add("answers", answers);
        JsonObject sound = object("questionName", "Which anthem?", "answerType_id", "4", "questionAudioPath", "anthem.mp3");
        // The quiz helper sets category_id 6, which the download stores as the category "History".
        JsonObject quiz = quiz("Flags");
        quiz.getAsJsonArray("question").add(picture);
        quiz.getAsJsonArray("question").add(sound);
        // The stored quiz's "id" is what the app saves as quiz_online_id. Later queries find the
        // local copy through it.
        final String onlineId = library.store(quiz, bob, true, null).get("id").getAsString();
        // The media is registered under the exact names the questions and answers reference. The
        // downloaded files must carry these bytes.
        library.media.put("flag", new byte[]{1, 2, 3});
        library.media.put("map", new byte[]{4, 5});
        library.media.put("anthem.mp3", new byte[]{6, 7, 8, 9});
        // Ann signs in as pro, because downloads are refused to non-pro accounts in
        // downloadUploadAndLinkNeedPro.
        signIn("Ann", true);

        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        waitFor(() -> rows(publicList) == 1);
        clickRow(publicList);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Flags", title(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId) != null);
        final String firstId = column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId);
        assertEquals("History", column("SELECT category FROM entry WHERE _id = ?", firstId));
        assertEquals("90", column("SELECT time FROM questionTable WHERE question_title = 'Which flag?'"));
        waitForFile(new byte[]{1, 2, 3}, "SELECT image_path FROM questionTable WHERE question_title = 'Which flag?'");
        waitForFile(new byte[]{4, 5}, "SELECT answer_text FROM answerTable WHERE answer_type = 1");
        waitForFile(new byte[]{6, 7, 8, 9}, "SELECT audio_path FROM questionTable WHERE question_title = 'Which anthem?'");
        // The last dialog shown is the progress dialog. Its completion area must be visible once
        // every file is in place.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.completeLL).getVisibility());

        // stored already: the update wording, and the stored copy is replaced
        clickRow(publicList);
        // The same row now has a local copy, so the confirmation must read "Update" instead of
        // "Download".
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Flags", title(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The replaced entry gets a new _id, so polling for an id different from firstId shows the
        // update has finished.
        waitFor(() -> {
                String id = column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId);
                return id != null && !id.equals(firstId);
        });
        // A count of one means the old entry was removed and not kept beside the new one.
        assertEquals("1", column("SELECT COUNT(*) FROM entry"));
    }

    @Test
    public void updateWithEmptyAnswerOrderKeepsStoredCopyWhole() {
        JsonObject quiz = quiz("Rivers");
        // A fixed online id makes the second import target the entry stored by the first.
        quiz.addProperty("id", "41");
        JsonObject question = object("questionName", "Longest?", "answerType_id", "0");
        JsonArray answers = new JsonArray();
        answers.add(object("answerTitle", "Nile", "isAnswerCorrect", "1", "sequenceOrder", "1", "type", "0"));
        question.add("answers", answers);
        quiz.getAsJsonArray("question").add(question);
        QuizEntryTable.importQuiz(new Gson().fromJson(quiz, Quiz.class), RuntimeEnvironment.getApplication());
        String storedId = column("SELECT _id FROM entry");

        // Only the answer's sequenceOrder changes, to an empty string. The reimport must leave the
        // entry's _id unchanged and keep exactly one answer row.
        answers.get(0).getAsJsonObject().addProperty("sequenceOrder", "");
        QuizEntryTable.importQuiz(new Gson().fromJson(quiz, Quiz.class), RuntimeEnvironment.getApplication());
        assertEquals(storedId, column("SELECT _id FROM entry"));
        assertEquals("1", column("SELECT COUNT(*) FROM answerTable"));
    }

    static String title(Dialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String text(JsonObject object, String name) {
        // Gson's get returns null for a missing name, so an absent field fails here with a
        // NullPointerException and not an assertion message.
        return object.get(name).getAsString();
    }

    /** The local quiz "Rivers": a timed matching question with a picture and audio, a text and an image answer. */
    static String localQuiz() throws Exception {
        // A real 2×2 PNG is written so the picture decodes. uploadsQuizWhosePictureIsNoImage
        // overwrites it to test a file that does not decode.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nile.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nile.mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        // Only the entry row comes from QuizEntryTable. The question and answer rows are inserted
        // by hand below with the column names the app reads.
        QuizEntryTable.saveEntry("Rivers", "Geography", true, -2);
        String quizId = column("SELECT _id FROM entry WHERE title = 'Rivers'");
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        ContentValues question = new ContentValues();
        question.put("question_title", "Longest river?");
        // Stored as 90 seconds; the upload test expects it sent as questionTimeMinutes "1".
        question.put("time", "90");
        // The type "matching" is expected to be uploaded as answerType_id "2".
        question.put("type", "matching");
        question.put("question_corresponding_quiz", quizId);
        question.put("image_path", image.getPath());
        question.put("audio_path", audio.getPath());
        long questionId = db.insert("questionTable", null, question);
        // Two correct answers: the text "Nile" (type 0) and the picture's own path (type 1). The
        // second one makes the upload send an image answer.
        for (String[] answer : new String[][]{{"Nile", "0"}, {image.getPath(), "1"}}) {
            ContentValues values = new ContentValues();
            values.put("answer_text", answer[0]);
            values.put("answer_type", answer[1]);
            values.put("answer_is_true_value", 1);
            values.put("answer_corresponding_question", questionId);
            db.insert("answerTable", null, values);
        }
        return quizId;
    }

    static void clickRow(ListView list) {
        // Clicks position 0 with an id of 0 and a freshly built row view, which is enough for the
        // list's item click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void uploadsLocalQuizPrivatelyAndOnlyItsUploaderMayUpdateIt() throws Exception {
        BackendServer.Account ann = signIn("Ann", true);
        final String localId = localQuiz();
        OnlineResourcesActivity activity = openFromMainMenu();
        activity.findViewById(R.id.onlineLocalTab).performClick();
        ListView localList = activity.findViewById(R.id.onlineLocalList);
        clickRow(localList);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload Rivers", title(confirm));
        // Confirming the upload opens a second dialog. Its neutral button is the choice that
        // leaves the stored quiz not public, as the assertion on isPublic checks.
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        press(privacy, AlertDialog.BUTTON_NEUTRAL);
        // The upload is done once the server's id is written back into the local entry.
        waitFor(() -> column("SELECT quiz_online_id FROM entry WHERE _id = ?", localId) != null);

        // The library was emptied before the test, so the first stored quiz is the upload.
        QuizLibrary.StoredQuiz stored = library.quizzes.values().iterator().next();
        assertFalse(stored.isPublic);
        assertSame(ann, stored.owner);
        assertEquals(text(stored.quiz, "id"), column("SELECT quiz_online_id FROM entry"));
        assertEquals(text(stored.quiz, "slug"), column("SELECT quiz_online_slug FROM entry"));
        assertEquals(ann.id, column("SELECT quiz_online_user_id FROM entry"));
        JsonObject question = stored.quiz.getAsJsonArray("question").get(0).getAsJsonObject();
        assertEquals("Longest river?", text(question, "questionName"));
        assertEquals("2", text(question, "answerType_id"));
        assertEquals("1", text(question, "questionTimeMinutes"));
        assertEquals(text(question, "id"), column("SELECT question_online_id FROM questionTable"));
        JsonObject nile = question.getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals(text(nile, "id"), column("SELECT answer_online_id FROM answerTable WHERE answer_text = 'Nile'"));
        JsonObject picture = question.getAsJsonArray("answers").get(1).getAsJsonObject();
        // The first six characters of the uploaded image path are dropped, and what remains must
        // be a key in library.media. The same holds for the picture answer's title.
        assertTrue(library.media.containsKey(text(question, "questionImagePath").substring(6)));
        assertTrue(library.media.containsKey(text(picture, "answerTitle").substring(6)));
        // The audio is stored under its file name, with the bytes written in localQuiz.
        assertArrayEquals(new byte[]{1, 2, 3}, library.media.get("nile.mp3"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Upload Successful", ((TextView) progress.findViewById(R.id.dialogCustomTitleTV)).getText().toString());
        // closing it reloads "mine", which now holds the private upload
        press((AlertDialog) progress, AlertDialog.BUTTON_NEGATIVE);
        final ListView myList = activity.findViewById(R.id.onlineMyList);
        waitFor(() -> rows(myList) == 1);

        // another user signed in on this device: the online copy is not theirs to update
        PlayerTable.signOut(activity);
        signIn("Bob", true);
        clickRow(localList);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The entry has an online id, so its upload button reads as an update for any user.
        assertEquals(activity.getString(R.string.update), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // Bob is not the recorded uploader, so pressing update ends in the denial dialog instead
        // of an upload.
        assertEquals("Access Denied", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsQuizWhosePictureIsNoImage() throws Exception {
        signIn("Ann", true);
        final String localId = localQuiz();
        // The picture path from localQuiz now holds bytes that are no image. The upload must still
        // finish and write back its online id.
        Files.write(new File(column("SELECT image_path FROM questionTable")).toPath(), new byte[]{1, 2, 3});
        OnlineResourcesActivity activity = openFromMainMenu();
        activity.findViewById(R.id.onlineLocalTab).performClick();
        clickRow(activity.findViewById(R.id.onlineLocalList));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> column("SELECT quiz_online_id FROM entry WHERE _id = ?", localId) != null);
    }

    /** Opens "download by link" from the menu, enters the link and presses Download. */
    static AlertDialog linkDialog(OnlineResourcesActivity activity, String link) {
        // The menu click posts its work to the main looper, so the looper is idled before the
        // dialog is read back.
        shadowOf(activity).clickMenuItem(R.id.action_download_by_link);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        enterLink(dialog, link);
        return dialog;
    }

    static void enterLink(AlertDialog dialog, String link) {
        ((EditText) dialog.findViewById(R.id.sharableLinkET)).setText(link);
        // press also idles the main looper, so whatever the Download button posts has started
        // before the caller polls.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void downloadsByShareableLinkAndSharesTheLink() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        String slug = text(library.store(quiz("Shared"), bob, true, null), "slug");
        signIn("Ann", true);
        OnlineResourcesActivity activity = openFromMainMenu();
        // The link carries a query after the slug. The download must still resolve the quiz from
        // the path.
        final AlertDialog dialog = linkDialog(activity, "https://quizapp.example/quizzes/" + slug + "?ref=mail");
        waitFor(() -> dialog.findViewById(R.id.completeLL).getVisibility() == View.VISIBLE);
        // After success the positive button turns into "finish" instead of leaving the dialog for
        // another link.
        assertEquals(activity.getString(R.string.finish), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(slug, column("SELECT quiz_online_slug FROM entry WHERE title = 'Shared'"));

        // the stored quiz shows its link, which is copied
        activity.findViewById(R.id.onlineLocalTab).performClick();
        ListView localList = activity.findViewById(R.id.onlineLocalList);
        localList.getAdapter().getView(0, null, localList).findViewById(R.id.seeSharableLink).performClick();
        // The share dialog is the support-library AlertDialog, unlike the framework dialogs used
        // elsewhere, hence this cast.
        android.support.v7.app.AlertDialog share = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String link = "https://quizapp.example/quizzes/" + slug;
        // The message must end with the link made from the stored slug, without the query the quiz
        // was downloaded with.
        assertTrue(((TextView) share.findViewById(android.R.id.message)).getText().toString().endsWith(link));
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pressing the share dialog's positive button places exactly that link on the clipboard.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linkMessagesForInvalidNotSignedInAndOwnerOnly() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        // Bob's quiz is private, so Ann may not download it even with its valid slug.
        String slug = text(library.store(quiz("Bob's own"), bob, false, null), "slug");
        signIn("Ann", true);
        final OnlineResourcesActivity activity = openFromMainMenu();
        final AlertDialog dialog = linkDialog(activity, "https://quizapp.example/quizzes/nosuchquiz");
        final TextView error = dialog.findViewById(R.id.errorTV);
        waitFor(() -> activity.getString(R.string.that_resource_isnt_valid_try_again).equals(error.getText().toString()));

        // A bare slug is entered instead of a full link. It must reach the owner check, not the
        // invalid-link message.
        enterLink(dialog, slug);
        waitFor(() -> activity.getString(R.string.only_owner_can_download).equals(error.getText().toString()));

        // a guest's token: not signed in on the server
        BackendServer.Token guest = new BackendServer.Token();
        guest.expiresAt = Long.MAX_VALUE;
        server.accessTokens.put("guest-token", guest);
        TokenResponse tokens = new TokenResponse();
        tokens.accessToken = "guest-token";
        AuthDao.saveAuth(tokens);
        enterLink(dialog, slug);
        waitFor(() -> activity.getString(R.string.Unable_to_download_resource_you_must_be_logged_in_first).equals(error.getText().toString()));
        // None of the three failed attempts may leave a stored entry.
        assertEquals(null, column("SELECT _id FROM entry"));
    }

    @Test
    public void downloadUploadAndLinkNeedPro() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "b");
        library.store(quiz("Free"), bob, true, null);
        signIn("Ann", false);
        // The local entry "Mine" gives the local list a row to click and is the only row expected
        // at the end.
        QuizEntryTable.saveEntry("Mine", "History", true, -2);
        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        waitFor(() -> rows(publicList) == 1);
        String upgrade = activity.getString(R.string.upgrade_for_content_upload);

        clickRow(publicList);
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Resetting makes the next getLatestAlertDialog read a dialog opened by the local click,
        // not the one from the public list.
        ShadowAlertDialog.reset();
        clickRow(activity.findViewById(R.id.onlineLocalList));
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialog link = linkDialog(activity, "https://quizapp.example/quizzes/anything");
        assertEquals(upgrade, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The link dialog stays on its input form, since the refused download never starts.
        assertEquals(View.VISIBLE, link.findViewById(R.id.inputLL).getVisibility());
        // One entry means neither the download nor the link added a quiz for a non-pro account.
        assertEquals("1", column("SELECT COUNT(*) FROM entry"));
    }
}

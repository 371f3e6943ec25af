/*
 * Exercises QuestionInputActivity under Robolectric through its media features: a camera photo
 * that must survive the editor being recreated, image answers gated behind pro, audio that is
 * recorded, played, removed or picked from a WAV file, and a language chosen for each field. Each
 * test opens the editor through helpers imported from QuestionInputActivityTest and fakes the
 * outside piece the feature relies on, such as a camera resolver, a content provider, a
 * media-player info provider or a preference. It then answers dialogs with press, saves, and reads
 * the stored row back through column or Fixtures.rows, so the database is the final evidence of
 * what was kept.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.helpers.AacEncoder;
import com.pridevel.pridevel.helpers.LanguageNames;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.edit;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.field;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.find;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.open;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.press;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.save;
import static com.pridevel.pridevel.sceneMakeQuestion.QuestionInputActivityTest.setTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class QuestionMediaTest {

    /** The media store's row for a picked WAV file of 60 bytes (or, under ".../big", of 3 MiB). */
    public static class AudioProvider extends ContentProvider {
        /**
         * Returns one row whatever the uri, so the three values must line up with the columns the
         * activity asks for, and MatrixCursor.addRow throws if the projection does not have
         * exactly three. A path ending in "big" reports 3 * 1024 * 1024 = 3,145,728 bytes, which
         * the audio test expects to be refused. Any other path reports 60, the length of the WAV
         * array that test registers.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/voice.wav", uri.getPath().endsWith("big") ? 3 * 1024 * 1024 : 60, "audio/x-wav"});
            return cursor;
        }

        /**
         * Only query matters to the tests; the rest are abstract ContentProvider methods that must
         * be overridden, and here they report no type and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Keeps everything after the first '=' of the first row, so the result is only meaningful for
     * single-column queries. A row such as "image_path=/x/y.png" yields "/x/y.png". With no rows,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static String column(String sql) {
        String row = Fixtures.rows(sql).get(0);
        return row.substring(row.indexOf('=') + 1);
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, and throws NullPointerException if the id is not in
     * the activity's current layout.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void questionImageFromTheCameraIsSavedAndRemoved() throws Exception {
        // Android creates the manifest's providers at start-up; Picasso's gives it the context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The package manager is told that the device has a camera and that an activity answers
        // ACTION_IMAGE_CAPTURE, so the capture intent resolves to it.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        int quizId = Fixtures.quiz("Capitals");
        // The controller is kept, and not just the activity, because recreate() is needed later to
        // rebuild the editor from its saved state.
        ActivityController<QuestionInputActivity> editor = Robolectric.buildActivity(QuestionInputActivity.class,
                open(quizId, "ordering", -1).getIntent()).setup();
        QuestionInputActivity activity = editor.get();

        activity.findViewById(R.id.imageButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Request code 1 marks the photo. The output extra is a content uri under the app's share
        // authority, not a plain file path.
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, photo.requestCode);
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pridevel.pridevel.share", output.getAuthority());
        // The system kills the editor while the camera is open and brings it back from its state.
        activity = editor.recreate().get();
        // The camera writes the file that the share provider's uri names.
        OutputStream stream = new FileOutputStream(new File(activity.getFilesDir(), output.getPath()));
        // Any valid image works here; the test later checks only that a non-empty file lands in
        // imageDir.
        Bitmap.createBitmap(1400, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        // The result data is null, so the recreated editor must find the photo through the uri it
        // kept across recreation.
        shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, null);
        // Polls up to 100 times, 50 ms apart, about five seconds in all, idling the main looper
        // each round until the image card shows. If the card never shows, the loop ends quietly
        // and the next assertion fails instead.
        for (int i = 0; i < 100 && visibility(activity, R.id.imageCardView) != View.VISIBLE; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertEquals(activity.getString(R.string.change_image), ((Button) activity.findViewById(R.id.imageButton)).getText().toString());

        // Fills the question, the "20" field and the first answer so save stores a row; the row is
        // then read to see where the image went.
        setTexts(activity, "Where?", "20");
        field(activity, R.id.answerEditText, 0).setText("here");
        save(activity);
        String path = column("SELECT image_path FROM questionTable");
        // The saved path must lie inside the private imageDir and name a non-empty file, separate
        // from the camera's output file under getFilesDir.
        assertTrue(path.startsWith(activity.getDir("imageDir", 0).getPath()) && new File(path).length() > 0);

        // With only one question in the table, its _id is the first row's; edit reopens the editor
        // on it.
        long id = Long.parseLong(column("SELECT _id FROM questionTable"));
        activity = edit(quizId, id);
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageCardView));
        activity.findViewById(R.id.removeImageButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, visibility(activity, R.id.imageCardView));
        save(activity);
        // "null" is how the cleared column reads back through column().
        assertEquals("null", column("SELECT image_path FROM questionTable"));
    }

    @Test
    public void imageAnswersNeedPro() {
        // Without pro, the first add_image button shows the upgrade message instead of the image
        // dialog.
        QuestionInputActivity activity = open(Fixtures.quiz("Capitals"), "multipleChoice", -1);
        QuestionInputActivityTest.clickButton(activity, R.string.add_image, 0);
        assertEquals(activity.getString(R.string.upgrade_for_image_answers),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // After makePro the same click opens the image dialog. Its neutral button starts
        // ACTION_PICK with request code 6, which differs from the camera's 1.
        Fixtures.makePro(activity);
        QuestionInputActivityTest.clickButton(activity, R.string.add_image, 0);
        assertEquals(activity.getString(R.string.add_correct_answer_image), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        press(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }

    @Test
    public void audioIsRecordedPlayedRemovedOrTakenFromAWavFile() throws Exception {
        QuestionInputActivity activity = open(Fixtures.quiz("Capitals"), "ordering", -1);
        activity.findViewById(R.id.audioButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The first positive press asks for RECORD_AUDIO. The grant is applied to the shadow
        // application before onRequestPermissionsResult is called with request code 2, so the
        // permission state matches the reported result.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        idleMainLooper();
        // After the looper runs, a second positive press completes the recording. The audio card
        // then shows and the record button hides.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.audioCardView));
        assertEquals(View.GONE, visibility(activity, R.id.audioButton));

        // ShadowMediaPlayer throws on setDataSource for a source it has no info for. Every source
        // here reports a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // The play button toggles. It shows the stop icon while playing and the play icon after
        // the second click, checked through the resource each drawable was created from.
        ImageView play = activity.findViewById(R.id.playAudioButton);
        play.performClick();
        assertEquals(R.drawable.ic_stop_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Removing the audio brings the record button back, and the picked-file path below needs
        // that button.
        activity.findViewById(R.id.removeAudioButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.audioButton));

        // A picked WAV file: 16 bytes of 48 kHz mono PCM after a 44-byte header.
        byte[] wav = new byte[60];
        System.arraycopy("RIFF....WAVEfmt ".getBytes("US-ASCII"), 0, wav, 0, 16);
        wav[16] = 16;
        wav[22] = 1;
        wav[24] = (byte) 0x80;
        wav[25] = (byte) 0xBB;
        System.arraycopy("data".getBytes("US-ASCII"), 0, wav, 36, 4);
        wav[40] = 16;
        // AudioProvider answers the resolver's size and type query for test.audio uris, while the
        // registered stream supplies the bytes for the small uri only.
        Robolectric.setupContentProvider(AudioProvider.class, "test.audio");
        Uri picked = Uri.parse("content://test.audio/wav");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(wav));

        activity.findViewById(R.id.audioButton).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AacEncoder.AUDIO_FILE_REQUEST, pick.requestCode);
        // The "big" uri is offered first and must only raise the size toast. The second result,
        // with the registered uri, is accepted and shows the audio card again.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.audio/big")));
        assertEquals(activity.getString(R.string.the_mp3_file_must_be_smaller_than_2mb), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, visibility(activity, R.id.audioCardView));

        setTexts(activity, "Listen", "20");
        field(activity, R.id.answerEditText, 0).setText("one");
        save(activity);
        // Saving turns the picked WAV into an .aac file inside audioDir.
        File aac = new File(column("SELECT audio_path FROM questionTable"));
        assertEquals(activity.getDir("audioDir", 0), aac.getParentFile());
        byte[] frames = Files.readAllBytes(aac.toPath());
        // The length check asks for a 7-byte header and at least 16 more bytes. 0xFF followed by
        // 0xF1 is the ADTS sync word with no CRC, which is why the header is 7 bytes.
        assertTrue(aac.getName().endsWith(".aac") && frames.length >= 7 + 16);
        assertEquals((byte) 0xFF, frames[0]);
        assertEquals((byte) 0xF1, frames[1]);
        assertEquals(3, (frames[2] >> 2) & 0xF); // the ADTS index of 48 kHz
    }

    @Test
    public void languagesAreChosenPerFieldWhenTheSettingIsOn() {
        int quizId = Fixtures.quiz("Words");
        QuestionInputActivity activity = open(quizId, "ordering", -1);
        // The language row under the question is hidden while the setting is off.
        assertEquals(View.GONE, activity.findViewById(R.id.questionLL).findViewById(R.id.langLL).getVisibility());

        // commit() writes synchronously, so the editor opened next reads the flag; the editor that
        // is already open is replaced, not updated.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrideVelPreferences", 0).edit()
                .putBoolean("languageEditSettings", true).commit();
        activity = open(quizId, "ordering", -1);
        View questionLL = activity.findViewById(R.id.questionLL);
        assertEquals(View.VISIBLE, questionLL.findViewById(R.id.langLL).getVisibility());
        // The question field gets fr and the first answer field gets de, each through its own
        // dialog.
        choose((TextView) questionLL.findViewById(R.id.innerCurrentLangTextView), "fr");
        choose((TextView) find(activity.findViewById(R.id.myAnswersTableLayout), R.id.innerCurrentLangTextView).get(0), "de");
        // After the choice, the label shows the language's name, not its code.
        assertEquals(LanguageNames.languageName("fr"), ((TextView) questionLL.findViewById(R.id.innerCurrentLangTextView)).getText().toString());

        setTexts(activity, "Count", "20");
        field(activity, R.id.answerEditText, 0).setText("eins");
        save(activity);
        // A single joined row, holding both values, proves that each field kept its own language.
        assertEquals(Arrays.asList("question_lang=fr|answer_lang=de"), Fixtures.rows(
                "SELECT question_lang, answer_lang FROM questionTable q JOIN answerTable a ON a.answer_corresponding_question = q._id"));
    }

    /**
     * Opens the label's dialog and idles so the dialog exists. It then selects the code's index in
     * LanguageNames.languageCodes and idles again, so the spinner's posted selection callback runs
     * before the dialog is confirmed.
     */
    private static void choose(TextView label, String code) {
        label.performClick();
        idleMainLooper();
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.languagesSpinner);
        spinner.setSelection(LanguageNames.languageCodes.indexOf(code));
        idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
    }
}

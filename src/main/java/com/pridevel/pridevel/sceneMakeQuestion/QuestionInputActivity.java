/*
 * Provides the screen that creates a quiz question or edits an existing one, with its answers, for
 * the question types multipleChoice, fillInTheBlanks, matching, ordering, flashcard and
 * speechRecognition. onCreate reads the quiz and question ids and the type from the intent. It
 * builds type-specific answer rows inside one shared layout and, when a question id was passed,
 * fills them from the SQLite question and answer tables. Each answer input view is recorded in
 * correctAnswerViews or incorrectAnswerViews, and the insert position of each new row is computed
 * from the sizes of those two lists. Images from the camera or gallery and audio from a file or
 * the recorder are scaled or converted, written to app-private storage, and kept as paths. Save
 * checks the answers, writes the question row, drops any old answers and inserts the current ones.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.helpers.AacEncoder;
import com.pridevel.pridevel.helpers.AudioInput;
import com.pridevel.pridevel.helpers.AudioPlayer;
import com.pridevel.pridevel.helpers.AudioRecorder;
import com.pridevel.pridevel.helpers.LanguageNames;
import com.pridevel.pridevel.helpers.RecordingListener;
import com.pridevel.pridevel.helpers.UpgradePrompts;
import com.pridevel.pridevel.sceneMakeQuestion.languagedialog.LanguageDialog;
import com.pridevel.pridevel.sceneMakeQuiz.truefalse.TrueFalseDialog;
import com.pridevel.pridevel.sceneMakeQuiz.truefalse.TrueFalseListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements RecordingListener so a finished recording becomes the question audio, and
 * TrueFalseListener so the true/false dialog opened from onCreate can fill in the title and two
 * answers.
 */
public class QuestionInputActivity extends BaseActivity implements RecordingListener, TrueFalseListener {

    /**
     * Table layout that holds header rows, add buttons and answer rows; every insert index below
     * is computed from the two answer lists, so rows must only be added or removed through the
     * helper methods that also update those lists.
     */
    private LinearLayout answersLayout;
    /**
     * -1 means a new question; after the first insert it holds the new row id, which every saved
     * answer uses as answer_corresponding_question.
     */
    private long questionId;
    private String questionTitle;
    /**
     * Id of the quiz this question belongs to, read from the intent (default -1) and written as
     * question_corresponding_quiz.
     */
    private int quizIndex;
    /**
     * Type key that selects the setup, save, load and validation branches; it must be non-null,
     * because switching on a null String throws NullPointerException.
     */
    private String questionType;
    private String questionTypeLabel;
    /**
     * Views that hold correct answers: an EditText for a text answer, or the enclosing image
     * layout for an image answer; for matching it holds the first half of each pair.
     */
    private List<View> correctAnswerViews;
    /**
     * Views that hold incorrect answers; for matching it holds the second half of each pair, at
     * the same index as its first half in correctAnswerViews.
     */
    private List<View> incorrectAnswerViews;
    private EditText timeSecondsEditText;
    /**
     * Read from preferences only for a new question; when editing, the stored time is shown
     * instead.
     */
    private int defaultTimeSeconds;
    private EditText questionTitleEditText;
    private EditText explanationEditText;
    private ImageView removeImageButton;
    private CardView imageCardView;
    private ImageView removeAudioButton;
    private CardView audioCardView;
    private SharedPreferences preferences;
    /**
     * When true, the question title and the answer fields accept several lines; when false they
     * are kept to one line.
     */
    private Boolean enableParagraphs;
    /**
     * Controls whether language selectors are shown; read from preferences in onCreate, before any
     * selector is built.
     */
    private Boolean languageEditEnabled = false;
    /**
     * Label of the question language selector; its langLocal tag holds the chosen language code
     * and is the source the save handler reads.
     */
    private TextView currentLangTextView;

    /**
     * Back-of-card field; assigned only when the flashcard layout is shown in onCreate, and read
     * by saveFlashcardAnswer and loadFlashcardAnswer.
     */
    private EditText flashCardBackEditText;

    private LinearLayout flashCardBackLayout;

    /**
     * Holds audioPath, the single record of the question's audio file; setAudio changes it and the
     * save handler writes it.
     */
    private AudioPlayer audioPlayer;

    private TrueFalseDialog trueFalseDialog;

    /**
     * Both storage permissions, requested together with request code 1.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static void requestStoragePermission(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The check covers only the write permission; the request returns at once and does not
        // wait for the user's answer.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS, 1
            );
        }
    }

    /**
     * source 1 is the question image, 2 a correct answer image and 3 an incorrect answer image.
     */
    public void showImagePickerDialog(final int source) {
        // Only the question image (source 1) is open to every account; answer images require
        // professional access and otherwise show an upgrade prompt instead of the dialog.
        if (source != 1 && !PlayerTable.hasProfessionalAccess(this)) {
            UpgradePrompts.showImageAnswersUpgrade(this);
        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Gallery picks use their own request code so onActivityResult can tell them apart
            // from camera results: source 1 maps to 4, source 2 to 6 and source 3 to 5.
            final int requestCode;
            if (source == 1) {
                requestCode = 4;
                builder.setTitle(getString(R.string.add_question_image));
            } else if (source == 2) {
                requestCode = 6;
                builder.setTitle(getString(R.string.add_correct_answer_image));
            } else if (source == 3) {
                requestCode = 5;
                builder.setTitle(getString(R.string.add_incorrect_answer_image));
            } else {
                requestCode = 0;
            }
            builder.setMessage(R.string.choose_the_image_source);
            builder.setNegativeButton(R.string.close, null);
            // Camera path: the photo is written to a file this activity creates, and the request
            // code stays equal to source, 1 to 3.
            builder.setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Devices without a camera get a toast instead of a capture intent.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            Uri photoURI = null;
                            try {
                                // createImageFile also stores the file's absolute path in
                                // photoPath, which the result handler reads because it cannot read
                                // a file from this content URI.
                                photoURI = FileProvider.getUriForFile(QuestionInputActivity.this,
                                        "com.pridevel.pridevel.share",
                                        createImageFile());
                            } catch (IOException ex) {
                                Toast.makeText(QuestionInputActivity.this, R.string.unable_to_save_an_image, Toast.LENGTH_SHORT).show();
                                // Error occurred while creating the File
                            }catch (Exception ex) {
                                Toast.makeText(QuestionInputActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }

                            // No capture is started when the file could not be created; the toast
                            // above was already shown.
                            if (photoURI != null) {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                takePictureIntent.putExtra("return-data", true);
                                // The source (1, 2 or 3) is the request code, which tells
                                // onActivityResult where the photo goes.
                                startActivityForResult(takePictureIntent, source);
                            }
                        }
                    } else {
                        Toast.makeText(QuestionInputActivity.this, R.string.you_dont_have_a_camera, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNeutralButton(R.string.gallery, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The permission prompt does not block, so the picker starts right away
                    // whether or not the permission is granted yet.
                    requestStoragePermission(QuestionInputActivity.this);

                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // requestCode is 4, 6 or 5 here, from the mapping above.
                    startActivityForResult(pickPhoto, requestCode);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing: codes 1 to 3 are camera photos, 4 to 6 gallery images, AUDIO_FILE_REQUEST a
        // picked audio file; anything else, or a cancelled image pick, ends in the "no image
        // picked" toast.
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // The camera writes to photoPath and the returned intent is not used, so data may be
            // null in this branch.
            if ((requestCode == 1 || requestCode == 2 || requestCode == 3)
                    && resultCode == RESULT_OK) {
                //Get our saved file into a bitmap object:
                new Thread() {
                    public void run() {
                        try {

                            // Use the photo path (the file uri will not work here)
                            if (photoPath != null){
                                // EXIF dimensions give the expected size without decoding pixels;
                                // a missing tag falls back to 700.
                                ExifInterface exifInterface = new ExifInterface(photoPath);
                                float expectedWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 700);
                                float expectedHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 700);

                                // Runs on this worker thread because Picasso's get() loads
                                // synchronously and does not run on the main thread.
                                final Bitmap bitmap = loadScaledBitmap(photoPath, expectedWidth, expectedHeight, 700);

                                // onImageReady touches views, so it is posted to the main looper.
                                new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onImageReady(bitmap, requestCode);
                                    }});

                            }else {
                                // photoPath is null when no capture file was created in this
                                // instance or restored from saved state.
                                showToastOnUiThread(getString(R.string.no_image_found));
                            }

                        } catch (IOException e){

                            showToastOnUiThread(getString(R.string.unable_to_process_image));
                        }
                    }
                }.start();
            } else if ((requestCode == 4 || requestCode == 6 || requestCode == 5)
                    && resultCode == RESULT_OK  && data != null) {

                // Gallery branch: the path and dimensions are read from the MediaStore row behind
                // the picked URI.
                Uri selectedImage = data.getData();

                  if (selectedImage != null) {
                      // The DATA column is the file path used for loading; WIDTH and HEIGHT let
                      // the scaler skip decoding the file bounds.
                      String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
                      Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                      if (cursor != null) {
                          final String absolutePathOfImage;
                          String imageWidth;
                          String imageHeight;
                          // The result of moveToFirst is not checked, so an empty cursor throws
                          // here and the outer catch shows a toast. The cursor is closed either way.
                          try {
                              cursor.moveToFirst();
                              absolutePathOfImage = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));

                              imageWidth = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                              imageHeight = cursor.getString(cursor.getColumnIndex(filePathColumn[2]));
                          } finally {
                              cursor.close();
                          }

                          // A null path means the provider exposes no file; only URIs with the
                          // prefix checked here are read as a stream, and for other URIs nothing
                          // further is done.
                          if (absolutePathOfImage == null) {
                              if (selectedImage.toString().startsWith("content://com.google.android.apps.photos.content")) {
                                  try {
                                      // openInputStream goes through the provider, so no file path
                                      // is needed.
                                      InputStream is = getBaseContext().getContentResolver().openInputStream(selectedImage);
                                      if (is != null) {
                                          // The full-size decode happens here on the main thread;
                                          // only the scaling runs on the worker.
                                          final Bitmap bmp = BitmapFactory.decodeStream(is);
                                          new Thread() {
                                              public void run() {

                                                  // Fits the bitmap inside 700 by 700 while keeping
                                                  // its shape; scaleBitmap shows the numbers.
                                                  Bitmap scaledBitmap = scaleBitmap(bmp, 700, 700);
                                                  new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          onImageReady(scaledBitmap, requestCode);
                                                      }});
                                              }
                                          }.start();
                                      }

                                  } catch (FileNotFoundException e) {

                                      showToastOnUiThread(getString(R.string.invalid_image_data) + e.getLocalizedMessage());
                                  }
                              }
                          } else {

                              float expectedWidth;
                              float expectedHeight;

                              // MediaStore may leave WIDTH and HEIGHT empty, so the dimensions
                              // then come from the file header.
                              if (imageWidth == null || imageHeight == null) {
                                  // Have to decode file because the image width and height are not recorded
                                  BitmapFactory.Options options = new BitmapFactory.Options();
                                  // Bounds-only decoding fills outWidth and outHeight without
                                  // allocating pixel memory.
                                  options.inJustDecodeBounds = true;
                                  BitmapFactory.decodeFile(absolutePathOfImage, options);
                                  expectedWidth = options.outWidth;
                                  expectedHeight = options.outHeight;
                              } else {
                                  // The columns come back as strings; a value that is not a number
                                  // throws NumberFormatException, which the outer catch turns into
                                  // the generic error toast.
                                  expectedWidth = Float.valueOf(imageWidth);
                                  expectedHeight = Float.valueOf(imageHeight);
                              }
                              // Loading goes to a worker for the same reason as in the camera
                              // branch.
                              new Thread() {
                                  public void run() {
                                      try {
                                          final Bitmap scaledBitmap = loadScaledBitmap(absolutePathOfImage, expectedWidth, expectedHeight, 700);

                                          new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                                              @Override
                                              public void run() {
                                                  onImageReady(scaledBitmap, requestCode);
                                              }});

                                      } catch (IOException e) {
                                          showToastOnUiThread(getString(R.string.invalid_image_data) + e.getLocalizedMessage());
                                      }
                                  }
                              }.start();
                          }
                      }

                  } else {
                      Toast.makeText(QuestionInputActivity.this, R.string.invalid_image_data, Toast.LENGTH_LONG).show();
                  }
              }else if (requestCode == AacEncoder.AUDIO_FILE_REQUEST) {
                  if(resultCode == RESULT_OK && data != null) {
                      Uri selectedAudio = data.getData();
                      if (selectedAudio != null) {
                          String[] filePathColumn = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE};
                          // The projection is path, size and MIME type; TITLE_KEY is only the sort
                          // order.
                          Cursor cursor = getContentResolver().query(selectedAudio, filePathColumn, null, null, MediaStore.Audio.Media.TITLE_KEY);
                          if (cursor != null) {
                              cursor.moveToFirst();
                              long audioSize = cursor.getLong(cursor.getColumnIndex(filePathColumn[1]));
                              String mimeType = cursor.getString(cursor.getColumnIndex(filePathColumn[2]));
                              // The limit is 2 * 1024 * 1024 = 2,097,152 bytes; a file of exactly
                              // that size is accepted.
                              if (audioSize > 1024 * 1024 * 2) {
                                  Toast.makeText(QuestionInputActivity.this, R.string.the_mp3_file_must_be_smaller_than_2mb, Toast.LENGTH_LONG).show();
                              } else if (mimeType == null || (!mimeType.equals("audio/mpeg") && !mimeType.equals("audio/x-wav") && !mimeType.equals("audio/x-aac"))) {
                                  Toast.makeText(QuestionInputActivity.this, R.string.audio_type_not_supported, Toast.LENGTH_LONG).show();
                              } else {
                                  // saveAudioFromUri copies or converts the file into private
                                  // storage, and setAudio shows the audio card for the new path;
                                  // an IOException goes to the outer catch.
                                  setAudio(saveAudioFromUri(mimeType, selectedAudio));
                              }
                              cursor.close();
                          }
                      }
                  } else {
                      // A cancelled audio pick or one with no data shows this toast.
                      Toast.makeText(QuestionInputActivity.this, R.string.you_havent_picked_an_mp3, Toast.LENGTH_LONG).show();
                  }
              } else{
                // Reached for a cancelled or failed image request, and for any request code not
                // handled above.
                Toast.makeText(QuestionInputActivity.this, R.string.you_havent_picked_an_image,
                        Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            Toast.makeText(QuestionInputActivity.this, R.string.you_need_to_allow_file_access,
                    Toast.LENGTH_LONG).show();

        }catch (Exception ex) {
            Toast.makeText(QuestionInputActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies a picked audio file into the app's private audioDir and returns its absolute path.
     */
    private String saveAudioFromUri(@NonNull String mimeType, Uri audioUri) throws IOException {

        String audioExtension;
        // WAV is re-encoded to AAC in copyAudioToFile, so it gets the .aac extension too; for
        // example audio/x-wav gives "<uuid>.aac" and audio/mpeg gives "<uuid>.mp3".
        if(mimeType.equals("audio/x-aac") || mimeType.equals("audio/x-wav")) {
            audioExtension = ".aac";
        } else {
            audioExtension = ".mp3";
        }

        // A random UUID name keeps each picked file from overwriting an earlier one.
        String fileName = UUID.randomUUID().toString() + audioExtension;
        // getDir creates the private directory on first use, so no existence check is needed.
        File localDirectory = new ContextWrapper(getApplicationContext()).getDir("audioDir", MODE_PRIVATE);
        File localFile = new File(localDirectory, fileName);

        copyAudioToFile(mimeType, getApplicationContext(), audioUri, localFile);
        return localFile.getAbsolutePath();
    }

    /**
     * Static so it needs only the passed context; WAV input is encoded to AAC, every other type is
     * copied byte for byte.
     */
    public static void copyAudioToFile(@NonNull String mimeType,
                                 Context context,
                                 Uri audioUri,
                                 File localFile) throws IOException {

            InputStream stream = context.getContentResolver().openInputStream(audioUri);

        // Only "audio/x-wav" takes the encoder path; "audio/x-aac" and "audio/mpeg" are copied
        // unchanged.
        if(mimeType.equals("audio/x-wav")){

            AudioInput audioInput = new AudioInput();
            // 44.1 kHz is kept only for a WAV header without a "fmt " chunk; the encoder reads the
            // actual rate from the header.
            audioInput.sampleRate = 44100;
            audioInput.stream = stream;
            AacEncoder aacEncoder = new AacEncoder();
            // The encoder reads the WAV data from the stream and writes AAC to localFile.
            aacEncoder.encodeToAac(audioInput, localFile);
        } else {
            // Not wav format so just copy the file
            if(stream != null){
                try {
                    OutputStream out = new FileOutputStream(localFile);
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at the end of the stream, which ends the loop; each
                        // chunk is at most 1024 bytes.
                        while ((len = stream.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // The output is closed in its own finally and the input in the outer one,
                        // so both close even when a write fails.
                        out.close();
                    }
                } finally {
                    stream.close();
                }
            }
        }
    }

    /**
     * Fits bmp inside the target box, keeping its aspect ratio: a 1000x500 bitmap (ratio 2) in a
     * 700x700 box becomes 700x350, and a 500x1000 bitmap (ratio 0.5) becomes 350x700.
     */
    private static Bitmap scaleBitmap(Bitmap bmp, int targetWidth, int targetHeight){

        // A zero or negative target returns the bitmap unchanged.
        if(targetHeight > 0 && targetWidth > 0) {
            float aspectRatio = bmp.getWidth() / (float) bmp.getHeight();

            float currentAspectRatio = targetWidth / (float) targetHeight;

            // When the box is wider than the image, height sets the scale and width is derived
            // from it; otherwise width sets the scale and height is derived.
            if (currentAspectRatio > aspectRatio) {

                targetWidth = (int) (targetHeight * aspectRatio);
            } else {
                targetHeight = (int) (targetWidth / aspectRatio);
            }

            return Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
        }
        return bmp;
    }


    /**
     * Toasts shown from worker threads are posted to the main looper, because a toast needs a
     * thread with a looper.
     */
    private void showToastOnUiThread(final String message) {
        new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }});
    }

    /**
     * Loads the file through Picasso, resized so its longer side is 700 px; must be called off the
     * main thread, since get() blocks.
     */
    private Bitmap loadScaledBitmap(String filePath, float expectedWidth, float expectedHeight, int maxSize) throws IOException {

        RequestCreator requestCreator = Picasso.get()
                .load("file://" + filePath);

        // We know the expected width and height, so use these as a base and scale the
        // longer side down to 700px while keeping the aspect ratio.
        float crop = expectedWidth / (float)maxSize;
        // crop and crop2 are how many times each side exceeds maxSize; the larger one decides
        // which side becomes 700.
        float crop2 = expectedHeight / (float)maxSize;
        float scaledWidth = 700.0f;
        float scaledHeight = 700.0f;

        // Example: a 1400x2100 image gives crop 2 and crop2 3, so the size is 466x700; a 4000x3000
        // image gives crop2 below crop, so the size is 700x525.
        if(crop2 > crop){
            scaledWidth = expectedWidth / crop2;
        }else{
            // Equal ratios take this branch: a 350x350 image gives 700x700, so smaller images are
            // scaled up.
            scaledHeight = expectedHeight  / crop;
        }

        // centerInside keeps the aspect ratio within the resize box, and get() throws IOException
        // when the file cannot be loaded.
        return requestCreator.resize((int)scaledWidth, (int)scaledHeight).centerInside().get();
    }

    /**
     * Always runs on the main thread; the request code decides whether the bitmap becomes the
     * question image (1 or 4) or a new answer (2, 3, 5 or 6).
     */
    private void onImageReady(Bitmap bm, int requestCode){

        // A null bitmap shows a toast and changes nothing.
        if(bm == null) {
            Toast.makeText(QuestionInputActivity.this, R.string.you_cant_take_an_image_in_that_orientation, Toast.LENGTH_SHORT).show();
        } else if(requestCode == 4 || requestCode ==1) {

            // The bitmap is shown at once, before it is written to storage.
            ImageView image = findViewById(R.id.imageView);
            image.setImageBitmap(bm);
            // Save out our file to a local directory; if that fails, the image set before stays.
            String savedPath = saveBitmapToFile(bm);
            if (savedPath != null) {
                imagePath = savedPath;
            }

            // Show the image and card view
            setImage(imagePath);
        }else if(requestCode == 6 || requestCode ==5 || requestCode ==3 || requestCode ==2){
            // Answer images are kept only when the file write succeeds, because the path is what
            // gets stored.
            String answerImagePath = null;

            answerImagePath = saveBitmapToFile(bm);
            // Codes 6 (gallery) and 2 (camera) are correct-answer images; 5 and 3 are incorrect
            // ones.
            Boolean isCorrect = requestCode == 6 || requestCode == 2;

            if (answerImagePath != null) {
                // answerType 1 builds an image row, whose hidden text field holds the file path
                // that is later saved as answer_text.
                addCorrectOrIncorrectAnswer(isCorrect, answerImagePath, 1, null, false);
            }
        }
    }

    /**
     * IMAGE HANDLING
     */
    // Path of the photo taken with the camera
    String photoPath;

    /**
     * Creates the empty file the camera writes into, under files/public, and records its path in
     * photoPath as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(this.getFilesDir(), "public");

        // The subdirectory may not exist on first use, and createTempFile needs an existing
        // directory.
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }

        // createTempFile adds a random part to the name, so two photos taken in the same second
        // still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Kept in a field because the camera result carries no path; onSaveInstanceState preserves
        // it.
        photoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Keeps photoPath, so a photo taken while the system killed this activity is still found when
     * the camera's result comes back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads back.
        outState.putString("photoPath", photoPath);
    }

    /**
     * Writes the bitmap as PNG into the private imageDir and returns its absolute path, or null
     * when the write fails.
     */
    private String saveBitmapToFile(Bitmap bitmap){
        // Save out our file to a local directory:
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File Dir = cw.getDir("imageDir", MODE_PRIVATE);
        File pictureFile = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is the current time to the second plus "photo.png".
        pictureFile = new File(Dir, timeStamp + "photo.png");

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(pictureFile);
            try {
                // PNG is lossless, so the quality argument has no effect; a false return is turned
                // into an exception so it shares the failure path.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*quality*/, fos)) {
                    throw new IOException("The image was not written");
                }
            } finally {
                // The stream is closed even when compress fails, before the outer catch runs.
                fos.close();
            }
        } catch (Exception error) {
            // A failed write gives no path, so no missing or broken image is kept
            Toast.makeText(this, R.string.unable_to_save_an_image, Toast.LENGTH_SHORT).show();
            return null;
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * Path of the question image currently chosen; null means none, and the save handler then
     * writes NULL to image_path.
     */
    String imagePath;

    /**
     * Wires the question-level language selector; it must run before loadQuestion and the save
     * handler, which both use currentLangTextView.
     */
    private void setupLanguageSelector(){

        View linearLayout = findViewById(R.id.questionLL);

        LinearLayout languageSelectorLayout = linearLayout.findViewById(R.id.langLL);
        currentLangTextView = languageSelectorLayout.findViewById(R.id.innerCurrentLangTextView);
        // The selector row is hidden unless language editing is enabled in preferences.
        if (languageEditEnabled) {

            languageSelectorLayout.setVisibility(View.VISIBLE);

        } else {
            languageSelectorLayout.setVisibility(View.GONE);

        }

        // The dialog gets the label and the title field; the label's langLocal tag is what the
        // save handler stores as question_lang.
        currentLangTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageDialog dialog = LanguageDialog.newInstance();
                dialog.languageText = currentLangTextView;
                dialog.languageEdit = questionTitleEditText;
                dialog.show(QuestionInputActivity.this.getFragmentManager(), "dialog");
            }
        });
    }

    @Override
    protected void onPause(){
        // Stops any playing audio when the screen leaves the foreground.
        super.onPause();
        // Release audio player stuff
        audioPlayer.stopPlayback();
    }

    /**
     * Created in onCreate with a random .aac file name, and passed to the audio source dialog and
     * to permission results.
     */
    AudioRecorder audioRecorder;

    /**
     * Order matters: intent values come first, then the layout, then type-specific answer rows,
     * and only then loadQuestion, which adds rows into the structures the setup methods created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path so a photo result still finds its file after the activity
        // was recreated.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        // Each screen instance hands the recorder a new random file name.
        String audioFileLocation = UUID.randomUUID().toString() + ".aac";
        audioRecorder = new AudioRecorder(audioFileLocation, this, this);

        /**
         * RECEIVES VALUES PASSED IN WITH THE INTENT
         */
        Intent intent = getIntent();
        // Must be present; it is used unchecked later by equals and switch.
        questionType = intent.getStringExtra("questionType");

        // -1 defaults: a quiz index of -1 finds no quiz entry, and a question id of -1 means a new
        // question.
        quizIndex = intent.getIntExtra("quizUnderEditingIndex", -1);
        questionId = intent.getLongExtra("questionUnderEditingIndex", -1);

        // Show the true/false dialog when it was requested
        if(intent.hasExtra("trueFalseOption")){
            // The dialog is shown only when the extra is present and true.
            Boolean showTrueFalseDialog = intent.getBooleanExtra("trueFalseOption", false);

            if(showTrueFalseDialog){
                // Showing a DialogFragment commits a fragment transaction that runs later, so the
                // dialog appears after onCreate has built the layout.
                trueFalseDialog = TrueFalseDialog.newInstance(this);
                trueFalseDialog.show(this.getFragmentManager(), "dialog");
            }
        }

        setContentView(R.layout.activity_question_input);

        // Pins the screen to its current orientation for the rest of this activity.
        lockOrientation();

        ImageView playAudioButton = findViewById(R.id.playAudioButton);
        // The player is tied to the play button in the audio card; setAudio and the save handler
        // use its audioPath.
        audioPlayer = new AudioPlayer(this, playAudioButton, null);

        // Preferences stored under the shared "PrideVelPreferences" name, with paragraph, language
        // and default-time settings.
        preferences = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);

        // Both flags must be read before any answer or language row is built, because those
        // helpers read them.
        enableParagraphs = preferences.getBoolean("enableParagraphs", false);
        languageEditEnabled = preferences.getBoolean("languageEditSettings", false);

        //Retrieve the quiz entry for the passed ID
        Cursor quizCursor = QuizEntryTable.getEntryById(String.valueOf(quizIndex));

        final TextView questionTitleLabel = findViewById(R.id.questionTitleLabelTV);
        questionTitleEditText = findViewById(R.id.questionTitleEditText);
        explanationEditText = findViewById(R.id.questionExplanationEditText);

        // currentLangTextView is set here, which the save handler and loadQuestion need.
        setupLanguageSelector();

        /**
         * AUDIO HANDLING
         */
        final QuestionInputActivity activity = this;
        Button addAudioButton = findViewById(R.id.audioButton);
        addAudioButton.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      public void onClick(View v) {
                                                          // The dialog offers the audio sources; results come
                                                          // back through onActivityResult (file pick) or
                                                          // onRecordingSaved (recording).
                                                          AacEncoder.showAudioSourceDialog(activity, audioRecorder);
                                                      }
                                                  });

        audioCardView = findViewById(R.id.audioCardView);
        removeAudioButton = findViewById(R.id.removeAudioButton);
        // Removing audio asks for confirmation, then setAudio(null) hides the card and clears the
        // saved path.
        removeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.remove_audio));
                builder.setMessage(getString(R.string.would_you_like_to_remove_this_audio));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAudio(null);
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        /**
         * IMAGE SHOWING HANDLING
         */

        imageCardView = findViewById(R.id.imageCardView);

        // Set up the image button
        Button addImageButton = findViewById(R.id.imageButton);
        // Opens the picker for the question image, the one source that needs no upgrade.
        addImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showImagePickerDialog(1);
            }
        });
        removeImageButton = findViewById(R.id.removeImageButton);
        // Removing the image asks first, then setImage(null) clears imagePath so the save handler
        // writes NULL.
        removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.remove_image));
                builder.setMessage(getString(R.string.would_you_like_to_remove_this_image));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setImage(null);
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        Button cancelButton = findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new
                                                View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        // Leaves without saving anything.
                                                        finish();
                                                    }
                                                });

        //Modifying Question title text and hint;
        if(quizCursor != null && quizCursor.moveToFirst()){

            // For flashcard payments, for course payments where the entry is not a quiz
            // (quiz_is_quiz == 0), and for any flashcard question (such as one from an imported
            // quiz), the answer cards are swapped for a single "back of card" field.
            int isQuiz = quizCursor.getInt(quizCursor.getColumnIndex("quiz_is_quiz"));
            // The quiz cursor is closed as soon as the flag has been read.
            quizCursor.close();

            // In flashcard mode the answers card is hidden and one back-of-card field takes its
            // place.
            if ((PaymentType.isFlashcardPayment()) || ((PaymentType.isCoursePayment())&&(isQuiz == 0)) || questionType.equals("flashcard")){

                flashCardBackLayout = findViewById(R.id.flashCardBackLinearLayout);
                flashCardBackLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.answersCardView).setVisibility(View.GONE);

                flashCardBackEditText = findViewById(R.id.flashCardBackEditText);
                // The back field follows the paragraphs setting, like the answer fields.
                if(enableParagraphs) {
                    flashCardBackEditText.setSingleLine(false);
                }else{
                    flashCardBackEditText.setSingleLine(true);
                }

                // No horizontal scrolling plus an unlimited line count lets long text wrap onto
                // new lines.
                flashCardBackEditText.setHorizontallyScrolling(false);
                flashCardBackEditText.setMaxLines(Integer.MAX_VALUE);
                flashCardBackEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                LinearLayout languageSelectorLayout = flashCardBackLayout.findViewById(R.id.langLL);
                TextView textView = languageSelectorLayout.findViewById(R.id.innerCurrentLangTextView);

                // A null language shows the default label and clears the tag; answerSlot 0 keeps
                // the selector visible when language editing is on.
                setLanguageLabel(textView, flashCardBackEditText, 0, languageSelectorLayout, null);

                questionTitleLabel.setText(getString(R.string.the_card_s_front));
                questionTitleLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_visibility_black_24dp), null, null, null);
                questionTitleEditText.setHint(getString(R.string.enter_the_card_s_front_text));

            }else{
                questionTitleLabel.setText(getString(R.string.Question));
                questionTitleEditText.setHint(getString(R.string.Enter_the_question_text));
            }

            // The explanation field is multi-line in both branches; only the title follows the
            // paragraphs setting.
            if(enableParagraphs) {
                questionTitleEditText.setSingleLine(false);
                explanationEditText.setSingleLine(false);
            }else{
                questionTitleEditText.setSingleLine(true);
                explanationEditText.setSingleLine(false);
            }


        }

        /**
         * ACTION BAR SHOWING HANDLING
         */
        if (getSupportActionBar() != null) {
            // Shows the up arrow; onOptionsItemSelected finishes on any item.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        /**
         * What we do with the values passed :
         */
        timeSecondsEditText = findViewById(R.id.questionTimeSecondsEditText);
        // Time values are later parsed with Integer.parseInt, so the field must hold a whole
        // number when saved.
        timeSecondsEditText.setFilters(new InputFilter[]{new RangeInputFilter("1", "6000")});
        //Pick the toolbar title from the question type:
        switch (questionType) {
            // An unknown type leaves questionTypeLabel null, and the action bar title is then set
            // to null.
            case "multipleChoice":
                questionTypeLabel = getString(R.string.multiple_choice);
                break;
            case "fillInTheBlanks":
                questionTypeLabel = getString(R.string.Fill_In_The_Blank);
                break;
            case "matching":
                questionTypeLabel = getString(R.string.Matching);
                break;
            case "ordering":
                questionTypeLabel = getString(R.string.Ordering);
                break;

            case "flashcard":
                questionTypeLabel = getString(R.string.Flashcard);
                break;

            case "speechRecognition":
                questionTypeLabel = getString(R.string.Speech_Recognition);
        }
        getSupportActionBar().setTitle(questionTypeLabel);


        /**
         * SAVE BUTTON HANDLING
         */
        Button button = findViewById(R.id.buttonSave);
        // Save flow: validate, check title and time, write the question row, replace its answers,
        // then close the screen.
        button.setOnClickListener(new
                                          View.OnClickListener() {
                                              public void onClick(View v) {
                                                  //getting question Explanation
                                                  EditText explanationET = findViewById(R.id.questionExplanationEditText);
                                                  //getting question Time
                                                  EditText timeET = findViewById(R.id.questionTimeSecondsEditText);
                                                  // Validation runs before the title and time checks,
                                                  // so its toasts can appear even when the save stops
                                                  // at a missing title.
                                                  Boolean readyToSave = validateAnswers();

                                                  // An empty title marks the field red and stops the
                                                  // save.
                                                  if (questionTitleEditText.getText().toString().equals("")) {
                                                      questionTitleEditText.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                                                      Toast.makeText(getApplicationContext(), R.string.you_did_not_enter_a_question, Toast.LENGTH_LONG).show();
                                                  } else if (timeET.getText().toString().equals("")) {
                                                      timeET.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                                                      Toast.makeText(getApplicationContext(), R.string.you_did_not_set_a_time, Toast.LENGTH_LONG).show();
                                                  } else if (readyToSave == true) {

                                                      questionTitle = questionTitleEditText.getText().toString();
                                                      // The field was checked as non-empty just above.
                                                      int timeInSeconds = Integer.parseInt(timeET.getText().toString());
                                                      String explanation = explanationET.getText().toString();


                                                      ContentValues values = new ContentValues();
                                                      values.put("question_title", questionTitle);
                                                      values.put("question_corresponding_quiz", quizIndex);
                                                      values.put("type", questionType);
                                                      values.put("time", timeInSeconds);
                                                      values.put("question_explanation", explanation);


                                                      // The tag is set by setLanguageLabel or
                                                      // loadQuestion, or by the language dialog; a
                                                      // non-string or missing tag leaves question_lang out
                                                      // of the values.
                                                      Object langExtraObject = currentLangTextView.getTag(R.string.langLocal);
                                                      if(langExtraObject != null && langExtraObject instanceof String){
                                                          values.put("question_lang", (String) langExtraObject);
                                                      }

                                                      // NULL is written explicitly, so removing an image
                                                      // during an edit clears the stored path.
                                                      if(imagePath != null){
                                                          values.put("image_path", imagePath);
                                                      }else{
                                                          values.putNull("image_path");
                                                      }

                                                      // Same rule for audio: a removed audio file is saved
                                                      // as NULL.
                                                      if(audioPlayer.audioPath != null){
                                                          values.put("audio_path", audioPlayer.audioPath);
                                                      }else{
                                                          values.putNull("audio_path");
                                                      }

                                                      // The row id returned by insert becomes questionId,
                                                      // so the answers inserted next point at this
                                                      // question.
                                                      if(questionId == -1){
                                                          questionId = MainApplication.repository.getWritableDatabase().insert("questionTable", null, values);

                                                      }else{
                                                          // We are editing a question, so update the values and then delete the old answers:
                                                          String selection = "_id = " + questionId;


                                                          // Editing: the question row is updated in place,
                                                          // keeping its id.
                                                          MainApplication.repository.getWritableDatabase().update("questionTable",
                                                                  values,
                                                                  selection,
                                                                  null);

                                                          // Now delete the previous answers associated with this question:
                                                          SQLiteDatabase readableDatabase = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

                                                          // Get all of the previous answers.
                                                          String[] projection = {
                                                                  "_id",
                                                                  "answer_corresponding_question"

                                                          };
                                                          // Define 'where' part of query.
                                                          String answerSelection = "answer_corresponding_question = " + questionId;


                                                          // Collects the ids of every answer stored for this
                                                          // question, so they can be deleted before the
                                                          // current ones are inserted; without this each save
                                                          // would add duplicates.
                                                          Cursor answerCursor = readableDatabase.query(true,
                                                                  "answerTable",
                                                                  projection,
                                                                  answerSelection,
                                                                  null,
                                                                  null,
                                                                  null,
                                                                  null,
                                                                  null);

                                                          // On an empty result moveToFirst moves past the end,
                                                          // so the loop below does not run.
                                                          answerCursor.moveToFirst();



                                                          while (!answerCursor.isAfterLast()) {

                                                              // Each old answer row is deleted by its own id.
                                                              String deletionQuery = "_id = " + answerCursor.getInt(answerCursor.getColumnIndex("_id"));

                                                              MainApplication.repository.getWritableDatabase().delete("answerTable",
                                                                      deletionQuery, null);

                                                              answerCursor.moveToNext();
                                                          }
                                                          answerCursor.close();
                                                      }

                                                      // Answers are written per type; every branch reads
                                                      // the views the matching setup or load method
                                                      // registered.
                                                      switch (questionType) {
                                                          case "multipleChoice":
                                                              saveMultipleChoiceAnswers();
                                                              break;
                                                          case "fillInTheBlanks":
                                                              saveFillInBlanksAnswers();
                                                              break;
                                                          case "matching":
                                                              saveMatchingAnswers();
                                                              break;
                                                          case "ordering":
                                                              saveOrderingAnswers();
                                                              break;

                                                          case "flashcard":
                                                              saveFlashcardAnswer();
                                                              break;
                                                          case "speechRecognition":
                                                              saveSpeechAnswers();
                                                              break;
                                                      }

                                                      // Reached only after the answers are written; the
                                                      // screen then closes.
                                                      Toast.makeText(getApplicationContext(), R.string.question_saved, Toast.LENGTH_LONG).show();

                                                      finish();
                                                  }
                                              }
                                          });

        // The same views as questionTitleEditText and explanationEditText; these settings let long
        // text wrap.
        EditText qTitleEditText = findViewById(R.id.questionTitleEditText);
        qTitleEditText.setHorizontallyScrolling(false);
        qTitleEditText.setMaxLines(Integer.MAX_VALUE);
        EditText qExplainEditText = findViewById(R.id.questionExplanationEditText);
        qExplainEditText.setHorizontallyScrolling(false);
        qExplainEditText.setMaxLines(Integer.MAX_VALUE);

        // Set up the answer views for the question type
        switch (questionType) {
            // Builds the type's answer area; flashcard has no case here because its back field
            // comes from the layout set up earlier.
            case "multipleChoice":
                setupMultipleChoiceViews();
                break;
            case "fillInTheBlanks":
                setupFillInBlanksViews();
                break;
            case "matching":
                setupMatchingViews();
                break;
            case "ordering":
                setupOrderingViews();
                break;
            case "speechRecognition":
                setupSpeechRecognitionViews();
                break;
        }

        // Loading has to come after setup, since the load helpers add rows into the layout and
        // lists that setup created.
        if (questionId != -1) {
            loadQuestion();
        } else {
            // Set the default time and, for speech recognition, add one empty answer
            defaultTimeSeconds = preferences.getInt("defaultTimeForQuestions", 60);
            // A new question starts with the default time from preferences, 60 seconds when none
            // is stored.
            timeSecondsEditText.setText(Integer.toString(defaultTimeSeconds));

            if(questionType.equals("speechRecognition")) {
                // Speech recognition starts with one empty answer field.
                addMultipleChoiceAnswer("", null, false);
            }
        }
    }

    /**
     * Configures one inflated answer row and registers its input view in the correct or incorrect
     * list; answerType 1 is an image row, any other value a text row.
     */
    private void fillAnswerView(@NonNull LinearLayout answerInputView,
                                String hint,
                                int textColor,
                                Boolean isCorrect,
                                String existingValue,
                                int answerType,
                                Boolean addToSecondField,
                                Boolean requestFocus){

        View enclosingView;
        EditText editText;
        // Image rows show the image card and hide the plain text field; the enclosing card layout
        // is what gets registered.
        if(answerType == 1){
            enclosingView = answerInputView.findViewById(R.id.outerImageInCardRL);
            enclosingView.setVisibility(View.VISIBLE);

            EditText et = answerInputView.findViewById(R.id.answerEditText);
            et.setVisibility(View.GONE);

            et = answerInputView.findViewById(R.id.innerEditTextView);
            // The image path is kept as text in the inner field, where toEditText and
            // saveAnswerList read it.
            et.setText(existingValue);

            ImageView imageView = answerInputView.findViewById(R.id.innerImageView);
            Picasso.get()
                    .load("file://" + existingValue)
                    .into(imageView);

        }else{

            editText = answerInputView.findViewById(R.id.answerEditText);

            // Matching rows register the second field when this is true, so one inflated row feeds
            // both lists.
            if(addToSecondField){
                editText = answerInputView.findViewById(R.id.answerSecondEditText);
            }

            // Text rows follow the paragraphs setting like the question title.
            if(enableParagraphs) {
                editText.setSingleLine(false);
            }else{
                editText.setSingleLine(true);
            }

            editText.setHorizontallyScrolling(false);
            editText.setMaxLines(Integer.MAX_VALUE);

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setHint(hint);
            editText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            editText.setTextColor(textColor);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Rows added by a button get focus and the keyboard; rows built during loading do not.
            if(requestFocus){
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();


                InputMethodManager manager
                        = (InputMethodManager)
                        getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even though focus was given by code rather than
                // by touch.
                if (manager != null)
                    manager.toggleSoftInput(
                            InputMethodManager.SHOW_FORCED,
                            InputMethodManager.SHOW_IMPLICIT);
            }

            // Without an existing value the field stays empty and shows the hint.
            if(existingValue != null){
                editText.setText(existingValue);
            }

            enclosingView = editText;
        }

        // The registered view is the one the remove listener and the save and validation methods
        // look up, so they must be the same object.
        if(isCorrect){
            correctAnswerViews.add(enclosingView);
        }else{
            incorrectAnswerViews.add(enclosingView);
        }
    }



    /**
     * Builds a row with one button: type 1 adds an image answer, type 0 an empty text answer;
     * green for correct and dark red for incorrect.
     */
    protected LinearLayout createAddButtonRow(final int type, final Boolean isCorrect){
        TableRow myAdderRow = new TableRow(this);
        TableRow.LayoutParams params;

        params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // 4 dp is converted to pixels for the margins on every side.
        int dpAsPixels = dpToPx(4);
        params.setMargins(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);

        myAdderRow.setLayoutParams(params);

        Button addCorrectAnswerButton = new Button(this);

        if(type == 1){
            addCorrectAnswerButton.setText(getString(R.string.add_image));
        }else{
            addCorrectAnswerButton.setText(getString(R.string.add_text));
        }
        addCorrectAnswerButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        // Clearing the transformation method turns off the default all-caps button text.
        addCorrectAnswerButton.setTransformationMethod(null);
        addCorrectAnswerButton.setTextColor(Color.WHITE);
        if(isCorrect){
            addCorrectAnswerButton.setBackgroundColor(getResources().getColor(R.color.green_light));
        }else{
            addCorrectAnswerButton.setBackgroundColor(getResources().getColor(R.color.darkRed));
        }

        addCorrectAnswerButton.setLayoutParams(params);

        addCorrectAnswerButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Image buttons open the picker with source 2 (correct) or 3
                                    // (incorrect), so the answer appears only after an image is
                                    // chosen.
                                    if(type == 1){
                                        if(isCorrect == true) {
                                            showImagePickerDialog(2);
                                        }else{
                                            showImagePickerDialog(3);
                                        }
                                    }else {
                                        // Text buttons add an empty row at once and give it focus.
                                        addCorrectOrIncorrectAnswer(isCorrect, null, type, null, true);
                                    }
                                }
                            });

        myAdderRow.addView(addCorrectAnswerButton);
        return myAdderRow;
    }

    /**
     * Used for speech recognition answers: the row has no remove button and always goes to the
     * correct list.
     */
    private void addMultipleChoiceAnswer(String existingValue, String langValue, Boolean requestFocus){

        LinearLayout answerInputView = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_multiple_choice_answer_input, null);
        // Hiding the remove button keeps the single spoken answer from being deleted.
        answerInputView.findViewById(R.id.removeButton).setVisibility(View.GONE);

        String hint = getString(R.string.enter_answer_for_example_bonjour);

        EditText editText = answerInputView.findViewById(R.id.answerEditText);

        setAnswerLanguage(answerInputView, langValue, 0, editText, false, null, null);

        fillAnswerView(answerInputView, hint, getResources().getColor(R.color.black), true, existingValue, 0, false, requestFocus);

        // fillAnswerView has already added the view, so the size counts this row; the first answer
        // goes at index 1, right after the first row.
        Integer addIndex = correctAnswerViews.size();
        answersLayout.addView(answerInputView, addIndex);
    }

    /**
     * Adds a multiple-choice row (text or image) in its section and wires its remove button.
     */
    private void addCorrectOrIncorrectAnswer(Boolean isCorrect, String existingValue, int answerType, String langValue, Boolean requestFocus){


        LinearLayout answerInputView = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_multiple_choice_answer_input, null);

        String hint = "";
        if(isCorrect) {
            hint = getString(R.string.enter_correct_answer_text);
        }else{
            hint = getString(R.string.enter_incorrect_answer_text);
        }

        // The view to remove must be the one fillAnswerView registers for this answer type,
        // because the remove listener takes it out of the list by identity.
        View viewToRemove;
        if(answerType == 1) {
            viewToRemove = answerInputView.findViewById(R.id.outerImageInCardRL);
        }else{
            viewToRemove = answerInputView.findViewById(R.id.answerEditText);
        }

        setRemoveAnswerListener(answerInputView, viewToRemove, null, isCorrect, false, false);

        EditText editText = answerInputView.findViewById(R.id.answerEditText);

        setAnswerLanguage(answerInputView, langValue, answerType, editText, false, null, null);

        fillAnswerView(answerInputView, hint, getResources().getColor(R.color.black), isCorrect, existingValue, answerType, false, requestFocus);

        // Correct answers go at the end of the correct block: with two correct answers, the new
        // one is at index 2, just after the label at 0.
        Integer addIndex;
        if(isCorrect) {
            addIndex = correctAnswerViews.size();
        }else{
            // The 4 counts the two correct add-button rows, the divider and the incorrect label;
            // with 2 correct and the first incorrect answer, the index is 2 + 4 + 1 = 7, right
            // below that label.
            addIndex = correctAnswerViews.size() + 4 + incorrectAnswerViews.size();
        }
        answersLayout.addView(answerInputView, addIndex);
    }

    /**
     * isDual selects the two-half layout used by matching rows, where each half has its own
     * language selector and tag. answerSlot 0 is the only slot that shows the selector.
     */
    private void setAnswerLanguage(@NonNull LinearLayout answerInputView, String langValue, int answerSlot, EditText editText, Boolean isDual, EditText secondEditText, String langValue2){

        if(isDual){
            View view = answerInputView.findViewById(R.id.langFirstHalfRL);
            LinearLayout languageSelectorLayout = view.findViewById(R.id.langLL);
            TextView textView = view.findViewById(R.id.innerCurrentLangTextView);
            setLanguageLabel(textView, editText, answerSlot, languageSelectorLayout, langValue);

            view = answerInputView.findViewById(R.id.langSecondHalfRL);
            languageSelectorLayout = view.findViewById(R.id.langLL);
            textView = view.findViewById(R.id.innerCurrentLangTextView);
            setLanguageLabel(textView, secondEditText, answerSlot, languageSelectorLayout, langValue2);

        }else{
            LinearLayout languageSelectorLayout = answerInputView.findViewById(R.id.langLL);
            TextView textView = answerInputView.findViewById(R.id.innerCurrentLangTextView);
            setLanguageLabel(textView, editText, answerSlot, languageSelectorLayout, langValue);

        }
    }

    /**
     * Sets the label and both language tags for one field, and opens the language dialog on click;
     * the EditText's tag is what the answer savers read.
     */
    private void setLanguageLabel(final TextView textView, final EditText editText, int answerSlot, View languageSelectorLayout, String langValue){

        // A null language shows the default label and clears the tags, so nothing is saved for it.
        if(langValue != null){
            textView.setText(LanguageNames.languageName(langValue));
            // setTag with a key needs a resource id, which is why a string resource id serves as
            // the key.
            textView.setTag(R.string.langLocal, langValue);
            editText.setTag(R.string.langLocal, langValue);
        }else {
            textView.setText(R.string.Default);
            textView.setTag(R.string.langLocal, null);
            editText.setTag(R.string.langLocal, null);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LanguageDialog dialog = LanguageDialog.newInstance();
                dialog.languageText = textView;
                dialog.languageEdit = editText;
                dialog.show(QuestionInputActivity.this.getFragmentManager(), "dialog");
            }
        });

        // The selector is shown only for slot 0 and only when language editing is on; the tags are
        // set either way.
        if (languageEditEnabled && answerSlot == 0) {

            languageSelectorLayout.setVisibility(View.VISIBLE);

        } else {
            languageSelectorLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Wires a row's remove button: after confirmation the registered views leave the answer lists
     * and the row leaves the layout, keeping list sizes equal to the number of answer rows.
     */
    protected void setRemoveAnswerListener(final LinearLayout linearLayout, final View viewToRemove, final View viewToRemove2, final Boolean isCorrect, final Boolean isDual, final Boolean renumberOrdering){
        View removeButton;

        final QuestionInputActivity activity = this;
        removeButton = linearLayout.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.ic_remove_circle_24dp);
                builder.setTitle(getString(R.string.Delete_Answer));
                builder.setMessage(getString(R.string.would_you_like_to_delete_this_answer));
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // A matching row removes both halves, so the pairs in the two lists keep
                        // the same index.
                        if(isDual){
                            correctAnswerViews.remove(viewToRemove);
                            incorrectAnswerViews.remove(viewToRemove2);
                        }else if(isCorrect){
                            correctAnswerViews.remove(viewToRemove);
                        }else{
                            incorrectAnswerViews.remove(viewToRemove);
                        }
                        // Remove the whole linear layout
                        answersLayout.removeView(linearLayout);

                        // If there is a need to adjust the text then do it
                        if(renumberOrdering){
                            renumberOrderingAnswers();
                        }
                    }

                });

                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Labels each ordering row with its list position plus one, so after deleting the second of
     * three rows the rest read 1) and 2).
     */
    private void renumberOrderingAnswers(){
        for (View view: correctAnswerViews){
            // The number label must sit inside the EditText's direct parent for this lookup to
            // find it.
            LinearLayout linearLayout = (LinearLayout)view.getParent();
            String labelText = Integer.toString(correctAnswerViews.indexOf(view) + 1) + ") ";
            TextView textView = linearLayout.findViewById(R.id.orderingTextView);
            textView.setText(labelText);
        }
    }

    /**
     * Builds a large section label with an icon; the first label gets no top padding, later ones
     * 32 dp.
     */
    protected TableRow createLabelRow(String label, int icon, Boolean first){
        TableRow header = new TableRow(this);
        TableRow.LayoutParams params;

        params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT);

        int topPadding;
        if(first){
            topPadding = dpToPx(0);
        }else{
            topPadding = dpToPx(32);
        }
        int dpAsPixels16 = dpToPx(16);
        header.setPadding(0,topPadding,0,dpAsPixels16);

        header.setLayoutParams(params);

        TextView headerTextView = new TextView(this);
        headerTextView.setText(label);

        // The icon and its padding are set only above API 16; older devices show the text alone.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            headerTextView.setCompoundDrawablePadding(dpAsPixels16);
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        headerTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        headerTextView.setTextColor(getResources().getColor(R.color.black));

        header.addView(headerTextView);
        return header;
    }

    /**
     * Like createLabelRow but with medium text, no icon and only bottom padding.
     */
    protected TableRow createHeaderRow(String label){
        TableRow header = new TableRow(this);
        TableRow.LayoutParams params;

        params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT);

        int dpAsPixels16 = dpToPx(16);
        header.setPadding(0,0,0,dpAsPixels16);

        header.setLayoutParams(params);

        TextView headerTextView = new TextView(this);
        headerTextView.setText(label);


        headerTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        headerTextView.setTextColor(getResources().getColor(R.color.black));

        header.addView(headerTextView);
        return header;
    }

    /**
     * MULTIPLE CHOICE SETUP METHOD
     */
    protected void setupMultipleChoiceViews() {

        // Builds seven fixed rows: correct label, two correct add buttons, divider, incorrect
        // label and two incorrect add buttons; answers are inserted between these rows later.
        answersLayout = findViewById(R.id.myAnswersTableLayout);

        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        int rowCounter = 0;
        answersLayout.addView(createLabelRow(getString(R.string.enter_correct_answers), R.drawable.ic_check_black_24dp, true), rowCounter);
        // Add rows:
        rowCounter++;
        // Both lists are empty here, so the size terms add nothing and the rows land at 1, 2, 4, 5
        // and 6.
        answersLayout.addView(createAddButtonRow(0, true), rowCounter + correctAnswerViews.size());
        // Add rows for images:
        rowCounter++;
        answersLayout.addView(createAddButtonRow(1, true), rowCounter + correctAnswerViews.size());
        rowCounter++;
        // The divider is appended at the end, which is index 3 at this point.
        answersLayout.addView(getLayoutInflater().inflate(R.layout.partial_divider_view, null));
        rowCounter++;
        answersLayout.addView(createLabelRow(getString(R.string.enter_incorrect_answers), R.drawable.ic_clear_black_24dp, false), rowCounter + correctAnswerViews.size());
        // Add rows:
        rowCounter++;
        answersLayout.addView(createAddButtonRow(0, false), rowCounter + correctAnswerViews.size() + incorrectAnswerViews.size());
        // Add rows for images:
        rowCounter++;
        answersLayout.addView(createAddButtonRow(1, false), rowCounter + correctAnswerViews.size() + incorrectAnswerViews.size());
    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates; 16 dp at
     * density 2.0 gives 32 px.
     */
    private int dpToPx(int dps) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
    }

    /**
     * Sets the starting icon, then flips it on every tap; the tag is the state the
     * fill-in-the-blanks save and validation read.
     */
    private void setVisibilityToggle(ImageView imageView, Boolean answerIsBlank) {

        updateVisibilityIcon(imageView, answerIsBlank);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                // Tags are compared by identity; it matches because updateVisibilityIcon sets
                // these same string literals.
                if (imageView.getTag() == "SHOW") {
                    updateVisibilityIcon(imageView, true);
                } else {
                    updateVisibilityIcon(imageView, false);
                }
            }
        });
    }

    /**
     * true tags the answer "HIDE" (blanked out, crossed-eye icon); false tags it "SHOW" (visible,
     * open-eye icon).
     */
    private void updateVisibilityIcon(ImageView imageView, Boolean answerIsBlank) {


        if (answerIsBlank) {
            imageView.setTag("HIDE");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_red_24dp));
        } else {
            imageView.setTag("SHOW");
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_green_24dp));
        }
    }

    /**
     * Adds one fill-in-the-blanks answer with its blank toggle; every answer goes in the correct
     * list.
     */
    private void addFillInBlankAnswer(String existingValue, Boolean isBlanked, String langValue, Boolean requestFocus) {

        LinearLayout answerInputView = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_fill_in_the_blanks_answer_input, null);

        String hint = getString(R.string.Add_answer_text);
        ImageView imageView = answerInputView.findViewById(R.id.blankButton);

        // The toggle starts blanked when the loaded answer was stored as blank.
        setVisibilityToggle(imageView, isBlanked);

        View viewToRemove;
        viewToRemove = answerInputView.findViewById(R.id.answerEditText);

        // Each row can be deleted, including the first one.
        setRemoveAnswerListener(answerInputView, viewToRemove, null, true, false, false);

        EditText editText = answerInputView.findViewById(R.id.answerEditText);

        setAnswerLanguage(answerInputView, langValue, 0, editText, false, null, null);
        fillAnswerView(answerInputView, hint, getResources().getColor(R.color.black), true, existingValue, 0, false, requestFocus);

        // With the header at index 0, the n-th answer lands at index n, just above the add-more
        // row.
        Integer addIndex = correctAnswerViews.size();

        answersLayout.addView(answerInputView, addIndex);

    }

    /**
     * Only correctAnswerViews is created here; speech answers are added through
     * addMultipleChoiceAnswer, which uses that list alone.
     */
    protected void setupSpeechRecognitionViews(){

        answersLayout = findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();

        int rowCounter = 0;
        // Both rows go in at index 0, so the label pushed in second ends up first.
        answersLayout.addView(createHeaderRow(getString(R.string.this_is_the_answer_that_should_be_spoken_by_the_student)), rowCounter);
        // The label is placed above the header
        answersLayout.addView(createLabelRow(getString(R.string.Answer), R.drawable.ic_mic_black_24dp, true), rowCounter);
        answersLayout.addView(getLayoutInflater().inflate(R.layout.partial_divider_view, null));
    }

    /**
     * Sets up the header, one starting answer for new questions, and the button that adds more.
     */
    protected void setupFillInBlanksViews() {

        EditText editText = findViewById(R.id.questionTitleEditText);
        // Presets the title text; loadQuestion overwrites it when an existing question is edited.
        editText.setText(R.string.fill_in_the_blanks);

        answersLayout = findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 8 dp in pixels, used for the header and add-more row padding.
        int dpAsPixels8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        header.setPadding(0,dpAsPixels8,0,dpAsPixels8);
        header.setLayoutParams(params);

        TextView labelTextView = new TextView(this);
        labelTextView.setText(getString(R.string.Answers));

        labelTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        labelTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView descriptionTextRow = new TextView(this);
        descriptionTextRow.setText(R.string.to_blank_out_an_answer_tap_the_eye_icon);


        descriptionTextRow.setTextAppearance(this, android.R.style.TextAppearance_Small);
        descriptionTextRow.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        descriptionTextRow.setPadding(0, dpAsPixels8, 0, dpAsPixels8);

        header.addView(labelTextView);
        header.addView(descriptionTextRow);


        answersLayout.addView(header, 0);

        // Only new questions get an empty first answer; when editing, the loaded answers fill the
        // list.
        if(questionId == -1){
            addFillInBlankAnswer(null, false, null, false);
        }

        TableRow addMoreRow = new TableRow(this);
        addMoreRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));
        addMoreRow.setPadding(0,dpAsPixels8,0,dpAsPixels8);

        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.add_more_text);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);

        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addFillInBlankAnswer(null, false, null, true);

            }
        });
        addMoreRow.addView(addAnotherButton);

        // Placed just after the answers: index 2 with one starting answer, or index 1 when
        // editing, so loaded answers go in above it.
        answersLayout.addView(addMoreRow, correctAnswerViews.size() + 1);

    }

    /**
     * Adds one pair row: the first half goes to correctAnswerViews and the second half to
     * incorrectAnswerViews, so both lists grow together.
     */
    private void addMatchingAnswer(String existingValue, String existingValueSecondHalf, String langValue, String langValue2, Boolean requestFocus) {

        LinearLayout matchingAnswerInput = (LinearLayout)  getLayoutInflater().inflate(R.layout.partial_matchings_answer_input, null);

        View viewToRemove;
        View viewToRemove2;
        viewToRemove = matchingAnswerInput.findViewById(R.id.answerEditText);
        viewToRemove2 = matchingAnswerInput.findViewById(R.id.answerSecondEditText);

        // isDual makes deletion remove both halves and keep the lists aligned.
        setRemoveAnswerListener(matchingAnswerInput, viewToRemove, viewToRemove2, true, true, false);

        EditText editText = matchingAnswerInput.findViewById(R.id.answerEditText);
        EditText secondEditText = matchingAnswerInput.findViewById(R.id.answerSecondEditText);

        setAnswerLanguage(matchingAnswerInput, langValue, 0, editText, true, secondEditText, langValue2);

        // Only the first half can take focus; the second call fills the second field of the same
        // row.
        fillAnswerView(matchingAnswerInput, getString(R.string.First_half), getResources().getColor(R.color.black), true, existingValue, 0, false, requestFocus);
        fillAnswerView(matchingAnswerInput, getString(R.string.Second_half), getResources().getColor(R.color.black), false, existingValueSecondHalf, 0, true, false);

        // Counts only the first-half list, so the n-th pair lands at index n below the header.
        Integer addIndex = correctAnswerViews.size();

        answersLayout.addView(matchingAnswerInput, addIndex);

    }

    /**
     * Same header, starting pair and add-more layout as fill-in-the-blanks, but for pairs.
     */
    protected void setupMatchingViews() {
        EditText editText = findViewById(R.id.questionTitleEditText);
        // A preset title that loadQuestion replaces when editing.
        editText.setText(R.string.match_the_following_pairs);

        answersLayout = findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        LinearLayout header = new LinearLayout(this);

        // Set the height to wrap with the view and the width to match the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setOrientation(LinearLayout.VERTICAL);

        // Calculate the top padding
        int dpAsPixels8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        header.setPadding(0,dpAsPixels8,0,0);
        header.setLayoutParams(params);

        TextView labelTextView = new TextView(this);
        labelTextView.setText(getString(R.string.Answers));
        labelTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        labelTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView descriptionTextRow = new TextView(this);
        descriptionTextRow.setText(R.string.Enter_answers_correctly_paired);


        descriptionTextRow.setTextAppearance(this, android.R.style.TextAppearance_Small);
        descriptionTextRow.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        descriptionTextRow.setPadding(0, dpAsPixels8, 0, dpAsPixels8);

        header.addView(labelTextView);
        header.addView(descriptionTextRow);


        answersLayout.addView(header, 0);

        if(questionId == -1){
            // Start a new question with one empty pair
            addMatchingAnswer(null, null, null, null, false);
        }
        // Add the button that creates another pair
        TableRow addMoreRow = new TableRow(this);
        addMoreRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));

        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.Add_pair);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);

        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               addMatchingAnswer(null, null, null, null, true);
            }
        });

        addMoreRow.addView(addAnotherButton);

        // Placed after the pairs, so pairs added later go in above it.
        answersLayout.addView(addMoreRow, correctAnswerViews.size() + 1);
    }

    /**
     * Adds one ordering row, labelled with its position, and wires deletion to renumber the
     * remaining rows.
     */
    private void addOrderingAnswer(String existingValue, String langValue, Boolean requestFocus) {
        LinearLayout orderingAnswerView = (LinearLayout) getLayoutInflater().inflate(R.layout.partial_orderings_answer_input, null);

        View viewToRemove;
        viewToRemove = orderingAnswerView.findViewById(R.id.answerEditText);

        setRemoveAnswerListener(orderingAnswerView, viewToRemove, null, true, false, true);

        EditText editText = orderingAnswerView.findViewById(R.id.answerEditText);

        setAnswerLanguage(orderingAnswerView,langValue,0, editText, false, null, null);
        String hint = getString(R.string.Enter_answer_text);
        fillAnswerView(orderingAnswerView, hint, getResources().getColor(R.color.black), true, existingValue, 0, false, requestFocus);

        // fillAnswerView has already added this view, so the first row is labelled "1) ".
        String labelText = Integer.toString(correctAnswerViews.size()) + ") ";
        TextView labelTextView = orderingAnswerView.findViewById(R.id.orderingTextView);
        labelTextView.setText(labelText);

        Integer addIndex = correctAnswerViews.size();
        // The n-th row goes at index n, just below the header.
        answersLayout.addView(orderingAnswerView, addIndex);
    }

    /**
     * Same structure as the other list types; the row order on screen is the saved order.
     */
    protected void setupOrderingViews() {

        EditText editText = findViewById(R.id.questionTitleEditText);
        editText.setText(R.string.put_the_following_in_order);

        answersLayout = findViewById(R.id.myAnswersTableLayout);
        correctAnswerViews = new ArrayList<>();
        incorrectAnswerViews = new ArrayList<>();

        LinearLayout header = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setOrientation(LinearLayout.VERTICAL);

        int dpAsPixels8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        header.setPadding(0,dpAsPixels8,0,0);
        header.setLayoutParams(params);

        TextView labelTextView = new TextView(this);
        labelTextView.setText(getString(R.string.Answers));

        labelTextView.setTextAppearance(this, android.R.style.TextAppearance_Large);
        labelTextView.setTextColor(getResources().getColor(R.color.myCustomTextColor));

        TextView descriptionTextRow = new TextView(this);
        descriptionTextRow.setText(getString(R.string.enter_answers_correctly_ordered));

        descriptionTextRow.setTextAppearance(this, android.R.style.TextAppearance_Small);
        descriptionTextRow.setTextColor(getResources().getColor(R.color.myCustomTextColor));
        descriptionTextRow.setPadding(0, dpAsPixels8, 0, dpAsPixels8);

        header.addView(labelTextView);
        header.addView(descriptionTextRow);


        answersLayout.addView(header, 0);

        if(questionId == -1){
            addOrderingAnswer(null, null, false);
        }

        TableRow addMoreRow = new TableRow(this);
        addMoreRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT));
        Button addAnotherButton = new Button(this);
        addAnotherButton.setText(R.string.Add_Another);
        addAnotherButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        addAnotherButton.setTextColor(Color.WHITE);
        addAnotherButton.setBackgroundColor(getResources().getColor(R.color.app_primary));
        addAnotherButton.setTransformationMethod(null);

        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addOrderingAnswer(null, null, true);
            }
        });
        addMoreRow.addView(addAnotherButton);
        // The add button sits after the rows, so new rows are appended above it.
        answersLayout.addView(addMoreRow, correctAnswerViews.size() + 1);
    }

    /**
     * SAVING AND LOADING (and update) METHODS
     */
    protected void saveMultipleChoiceAnswers(){

        // Correct answers are written with answer_is_true_value 1 and incorrect ones with 0.
        saveAnswerList(true, correctAnswerViews);
        saveAnswerList(false, incorrectAnswerViews);
    }

    /**
     * Inserts one answer row per non-empty view; for image answers the stored text is the image
     * path.
     */
    private void saveAnswerList(Boolean isCorrect, List<View> answerList){
        int isCorrectInt = isCorrect?1:0;
        for(View view : answerList){
            EditText editText = toEditText(view);
            // The view type tells text from image: a bare EditText is text (0) and the enclosing
            // image layout is an image (1).
            int isImageInt = view instanceof EditText ? 0 : 1;
            // Empty fields are skipped, so an unused row never reaches the database.
            if ((editText != null) && (!editText.getText().toString().equals(""))) {

                ContentValues values = new ContentValues();

                saveAnswerLanguages(editText, values, null);

                values.put("answer_text", editText.getText().toString());
                values.put("answer_is_true_value", isCorrectInt);
                values.put("answer_corresponding_question", questionId);
                values.put("answer_type", isImageInt);

                MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
            }
        }
    }

    /**
     * Writes answer_lang, and answer_lang_second_half when a second field is given.
     */
    private void saveAnswerLanguages(@NonNull EditText editText, ContentValues values, EditText second){
        putAnswerLanguage(editText, values, "answer_lang");
        if(second != null){
            putAnswerLanguage(second, values, "answer_lang_second_half");
        }
    }

    /**
     * The instanceof test already rejects null; without a String tag the column is left out of the
     * values.
     */
    private void putAnswerLanguage(EditText editText, ContentValues values, String key) {
        Object langExtraObject = editText.getTag(R.string.langLocal);
        if(langExtraObject != null && langExtraObject instanceof String){
            values.put(key, (String) langExtraObject);
        }
    }

    /**
     * Maps a registered view to its text field: the view itself for text rows, the inner field
     * holding the path for image rows, and null for any other view type.
     */
    private EditText toEditText(View view){
        EditText editText = null;
        if(view instanceof EditText){
            editText = (EditText)view;
        }else if(view instanceof RelativeLayout){

            editText = ((RelativeLayout) view).findViewById(R.id.innerEditTextView);
        }
        return editText;
    }

    /**
     * Speech answers store only text, language and question; no true/false value is written.
     */
    protected void saveSpeechAnswers(){
        for(View view : correctAnswerViews){
            if(view instanceof EditText) {
                EditText editText = (EditText) view;
                if (!editText.getText().toString().equals("")) {
                    ContentValues values = new ContentValues();
                    values.put("answer_text", editText.getText().toString());
                    saveAnswerLanguages(editText, values, null);
                    values.put("answer_corresponding_question", questionId);

                    MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
                }
            }
        }
    }

    /**
     * Each saved answer records whether it is blanked out, read from its row's toggle.
     */
    protected void saveFillInBlanksAnswers(){

        for(View view : correctAnswerViews){
            if(view instanceof EditText) {
                EditText editText = (EditText) view;
                if (!editText.getText().toString().equals("")) {
                    ContentValues values = new ContentValues();
                    values.put("answer_text", editText.getText().toString());
                    saveAnswerLanguages(editText, values, null);
                    // Find the image button.
                    LinearLayout linearLayout = (LinearLayout) editText.getParent().getParent();
                    ImageView imageView = linearLayout.findViewById(R.id.blankButton);

                    // If it shows 'SHOW' then it is not blanked out, otherwise it should be blanked out
                    if (imageView.getTag() == "SHOW") {
                        values.put("answer_is_blank", 0);
                    } else {
                        values.put("answer_is_blank", 1);
                    }

                    values.put("answer_corresponding_question", questionId);

                    MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
                }
            }

        }

    }

    /**
     * Writes one row per pair, reading the second half from the same index in
     * incorrectAnswerViews.
     */
    protected void saveMatchingAnswers(){

        int orderNumber = 0;
        int pairIndex = 0;
        for (View view: correctAnswerViews){
            // The second half of each pair sits at the same position in the other list
            View secondView = incorrectAnswerViews.get(pairIndex);
            pairIndex++;
            // A pair is written only when both halves have text.
            if(view instanceof EditText && secondView instanceof EditText) {
                EditText editText = (EditText) view;
                EditText editText2 = (EditText) secondView;
                String verifyStringEt2 = editText2.getText().toString();
                if (!editText.getText().toString().equals("") && !verifyStringEt2.equals("")) {

                    ContentValues values = new ContentValues();
                    saveAnswerLanguages(editText, values, editText2);

                    values.put("answer_text", editText.getText().toString());
                    values.put("answer_text_second_half", verifyStringEt2);

                    // Order numbers count only saved pairs, so a skipped empty pair leaves no gap:
                    // pairs A, empty, C are saved as 0 and 1.
                    values.put("answer_order_number", orderNumber);

                    // Associate this new answer with a question:
                    values.put("answer_corresponding_question", questionId);

                    // Add the values to the database table now.
                    MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
                    orderNumber++;
                }
            }
        }
    }

    /**
     * The list order is the on-screen order, which is the order numbers written here.
     */
    protected void saveOrderingAnswers(){
        int orderNumber = 0;
        for (View view: correctAnswerViews){
            if(view instanceof EditText) {
                EditText editText = (EditText) view;
                if (!editText.getText().toString().equals("")) {

                    ContentValues values = new ContentValues();

                    saveAnswerLanguages(editText, values, null);

                    values.put("answer_text", editText.getText().toString());

                    // Empty rows are skipped without using a number, so stored numbers run 0, 1, 2
                    // with no gaps.
                    values.put("answer_order_number", orderNumber);

                    // Associate this new answer with a question:
                    values.put("answer_corresponding_question", questionId);

                    // Add the values to the database table now.
                    MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
                    orderNumber++;
                }
            }
        }
    }

    /**
     * The single back-of-card text is stored as one correct answer; an empty back stores nothing.
     */
    protected void saveFlashcardAnswer(){
        if (!flashCardBackEditText.getText().toString().equals("")) {

            ContentValues values = new ContentValues();

            saveAnswerLanguages(flashCardBackEditText, values, null);
            values.put("answer_text", flashCardBackEditText.getText().toString());
            values.put("answer_is_true_value", 1);
            // Associate this new answer with a question:
            values.put("answer_corresponding_question", questionId);

            // Add the values to the database table now.
            MainApplication.repository.getWritableDatabase().insert("answerTable", null, values);
        }
    }


    /**
     * Keeps imagePath and the screen in step: a path shows the card and "change image", null hides
     * the card and restores "add image".
     */
    private void setImage(String path){
        imagePath = path;
        ImageView image = findViewById(R.id.imageView);
        Button addImageButton = findViewById(R.id.imageButton);
        if(imagePath != null) {
            imageCardView.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load("file://" + path)
                    .into(image);

            addImageButton.setText(getString(R.string.change_image));
        }else{
            imageCardView.setVisibility(View.GONE);
            removeImageButton.setVisibility(View.GONE);
            addImageButton.setText(getString(R.string.add_image));
        }
    }

    /**
     * Stops playback before swapping the path, then shows the audio card or the add button
     * depending on whether a path is set.
     */
    private void setAudio(String path){

        audioPlayer.stopPlayback();
        audioPlayer.audioPath = path;

        Button addAudioButton = findViewById(R.id.audioButton);

        if(audioPlayer.audioPath != null) {
            audioCardView.setVisibility(View.VISIBLE);
            removeAudioButton.setVisibility(View.VISIBLE);
            addAudioButton.setVisibility(View.GONE);
        }else{
            audioCardView.setVisibility(View.GONE);
            removeAudioButton.setVisibility(View.GONE);
            addAudioButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills the form from the stored question row, then hands the answer cursor to the loader for
     * the type, which adds rows and closes it.
     */
    protected void loadQuestion(){

        SQLiteDatabase readableDatabase = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

        // questionId is a long, so it is built into the selection directly.
        String selection = "_id=" + questionId;

        Cursor cursor = readableDatabase.query(true,
                "questionTable",
                DatabaseContract.TableColumns.QUESTION_COLUMNS,
                selection,
                null,
                null,
                null,
                null,
                null);

        // The row is expected to exist for the id passed in the intent.
        cursor.moveToFirst();

        // Get the text from the previously enter iteration

        String questionText = cursor.getString(cursor.getColumnIndex("question_title"));
        EditText textBox = findViewById(R.id.questionTitleEditText);
        textBox.setText(questionText);

        String timeSeconds = Integer.toString(cursor.getInt(cursor.getColumnIndex("time")));
        EditText editText = findViewById(R.id.questionTimeSecondsEditText);
        editText.setText(timeSeconds);

        String explanation = cursor.getString(cursor.getColumnIndex("question_explanation"));
        explanationEditText.setText(explanation);

        String questionLang = cursor.getString(cursor.getColumnIndex("question_lang"));

        // A null or empty stored language shows the default label and clears the tag, so saving
        // writes no question_lang.
        if(questionLang != null && !questionLang.isEmpty()){
            currentLangTextView.setText(LanguageNames.languageName(questionLang));
            currentLangTextView.setTag(R.string.langLocal, questionLang);
        }else{
            currentLangTextView.setText(getString(R.string.Default));
            currentLangTextView.setTag(R.string.langLocal, null);
        }

        String imagePathText = cursor.getString(cursor.getColumnIndex("image_path"));
        // Null paths hide the image and audio cards.
        setImage(imagePathText);

        String audioPathText = cursor.getString(cursor.getColumnIndex("audio_path"));
        setAudio(audioPathText);

        // Close the cursor to free up resources
        cursor.close();

        /////// ANSWERS
        SQLiteDatabase answerReadableDatabase = new DatabaseHelper(getApplicationContext()).getReadableDatabase();

        // Selects every answer stored for this question.
        String questionSelection = "answer_corresponding_question=" + questionId;

        Cursor answerCursor = answerReadableDatabase.query(true,
                "answerTable",
                DatabaseContract.TableColumns.ANSWER_COLUMNS,
                questionSelection,
                null,
                null,
                null,
                null,
                null);

        // On an empty result the cursor sits past the end, so the loaders add no rows.
        answerCursor.moveToFirst();

        // Flashcard answers load into the back field; the other types add rows through the helpers
        // used for new answers.
        switch (questionType) {
            case "multipleChoice":
                loadMultipleChoiceAnswers(answerCursor);
                break;
            case "fillInTheBlanks":
                loadFillInBlanksAnswers(answerCursor);
                break;
            case "matching":
                loadMatchingAnswers(answerCursor);
                break;
            case "ordering":
                loadOrderingAnswers(answerCursor);
                break;

            case "flashcard":
                loadFlashcardAnswer(answerCursor);
                break;

            case "speechRecognition":
                loadSpeechAnswers(answerCursor);
                break;
        }
    }

    /**
     * Rebuilds each answer row in the correct or incorrect section, as text or image.
     */
    protected void loadMultipleChoiceAnswers(Cursor answerCursor){

        while(!answerCursor.isAfterLast()) {

            String answerText = answerCursor.getString(answerCursor.getColumnIndex("answer_text"));
            String imageString = answerCursor.getString(answerCursor.getColumnIndex("answer_type"));

            String answerLang = answerCursor.getString(answerCursor.getColumnIndex("answer_lang"));

            int isImage;
            // answer_type is read as a string; only a stored 1 becomes an image row, and null or
            // any other value gives a text row.
            if(imageString != null && Integer.parseInt(imageString) == 1){
                isImage = 1;
            } else {
                isImage = 0;
            }

            // 0 means incorrect; any other value means correct.
            if (answerCursor.getInt(answerCursor.getColumnIndex("answer_is_true_value")) == 0) {

                addCorrectOrIncorrectAnswer(false, answerText, isImage, answerLang, false);

            } else {

                addCorrectOrIncorrectAnswer(true, answerText, isImage, answerLang, false);
            }
            answerCursor.moveToNext();
        }
        // Close the cursor to free up resources
        answerCursor.close();
    }

    /**
     * Adds one field per stored answer; when none are stored, one empty field is added so there is
     * always a place to type.
     */
    protected void loadSpeechAnswers(Cursor cursor){

        Boolean hasAnswer = false;
        while(!cursor.isAfterLast()) {

            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));

            addMultipleChoiceAnswer(answerText, answerLang, false);
            hasAnswer = true;
            cursor.moveToNext();
        }
        // Close the cursor to free up resources
        cursor.close();

        // Matches the single empty field a new speech question starts with.
        if(hasAnswer == false){
            addMultipleChoiceAnswer("", null, false);
        }
    }

    /**
     * Rebuilds each answer, with the toggle set from answer_is_blank (0 visible, anything else
     * blanked).
     */
    protected void loadFillInBlanksAnswers(Cursor cursor){

        while(!cursor.isAfterLast()) {
            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));

            if (cursor.getInt(cursor.getColumnIndex("answer_is_blank")) == 0) {
                addFillInBlankAnswer(answerText, false, answerLang, false);
            } else {
                addFillInBlankAnswer(answerText, true, answerLang, false);
            }
            cursor.moveToNext();
        }
        // Close the cursor to free up resources
        cursor.close();
    }

    /**
     * Each stored row becomes one pair row, with both halves' texts and languages.
     */
    protected void loadMatchingAnswers(Cursor cursor){

        while(!cursor.isAfterLast()) {
            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String secondHalfAnswerText = cursor.getString(cursor.getColumnIndex("answer_text_second_half"));

            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            String answerLang2 = cursor.getString(cursor.getColumnIndex("answer_lang_second_half"));

            addMatchingAnswer(answerText, secondHalfAnswerText, answerLang, answerLang2, false);

            cursor.moveToNext();
        }
        // Close the cursor to free up resources
        cursor.close();

    }

    /**
     * Rows are added in cursor order, and each gets the next number label as it is added.
     */
    protected void loadOrderingAnswers(Cursor cursor){
        while(!cursor.isAfterLast()) {
            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            addOrderingAnswer(answerText, answerLang, false);
            cursor.moveToNext();
        }
        // Close the cursor to free up resources
        cursor.close();
    }

    /**
     * Every row overwrites the back field, so with several stored answers the last one is shown.
     */
    protected void loadFlashcardAnswer(Cursor cursor){
        while(!cursor.isAfterLast()) {

            String answerText = cursor.getString(cursor.getColumnIndex("answer_text"));
            String answerLang = cursor.getString(cursor.getColumnIndex("answer_lang"));
            flashCardBackEditText.setText(answerText);

            LinearLayout languageSelectorLayout = flashCardBackLayout.findViewById(R.id.langLL);
            TextView textView = languageSelectorLayout.findViewById(R.id.innerCurrentLangTextView);
            setLanguageLabel(textView, flashCardBackEditText, 0, languageSelectorLayout, answerLang);

            cursor.moveToNext();
        }
        // Close the cursor to free up resources
        cursor.close();

    }

    /**
     * Every menu item, including the up arrow, closes the screen without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Returns true only when the current type has the answers it needs, showing a toast for each
     * missing part; flashcard and any other type always pass.
     */
    private boolean validateAnswers(){
        boolean output = false;
        // Validate the multiple choice answers
        if(questionType.equals("multipleChoice")){
            boolean hasCorrectAnswer= false;
            boolean hasIncorrectAnswers = false;

            for(View view : correctAnswerViews){
                EditText et = toEditText(view);
                // Any row with text counts, image rows included, since their inner field holds the
                // path.
                if(!et.getText().toString().equals("")){
                    hasCorrectAnswer = true;
                }
            }
            if(hasCorrectAnswer == false){
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_correct_answer, Toast.LENGTH_LONG).show();
            }
            for(View view : incorrectAnswerViews){
                EditText et = toEditText(view);
                if(!et.getText().toString().equals("")){
                    hasIncorrectAnswers = true;
                }
            }

            // Both sections are checked, so both toasts can appear; the result is true only when
            // each section has a non-empty answer.
            if(hasIncorrectAnswers == false){
                Toast.makeText(getApplicationContext(), R.string.you_need_to_enter_atleast_one_incorrect_answer, Toast.LENGTH_LONG).show();
            }else {
                output = hasCorrectAnswer;
            }
        }else if(questionType.equals("speechRecognition")){
            boolean ready = false;
            for(View view : correctAnswerViews){
                EditText et = toEditText(view);
                if(!et.getText().toString().equals("")){
                    ready = true;
                }
            }
            if(ready == false){
                Toast.makeText(getApplicationContext(), R.string.You_need_to_enter_an_answer, Toast.LENGTH_LONG).show();
            }else {
                output = true;
            }
        }else if(questionType.equals("fillInTheBlanks")){
            Boolean ready = false;
            for(View view : correctAnswerViews){

                EditText et = toEditText(view);

                // Find the image button.
                View viewParent = (View) et.getParent();
                // Same grandparent lookup the save method uses to find the blank toggle.
                LinearLayout linearLayout =  (LinearLayout)viewParent.getParent();
                ImageView img = linearLayout.findViewById(R.id.blankButton);

                // There must be at least one answer with text that is blanked out.
                if(!et.getText().toString().equals("") && img.getTag() == "HIDE"){
                    // At least one answer must have text and be blanked out; visible answers alone
                    // are not enough.
                    ready = true;
                }
            }
            if(ready == false){
                Toast.makeText(getApplicationContext(), R.string.you_need_a_blanked_out_answer_text_press_showing_to_blank_out_an_answer, Toast.LENGTH_LONG).show();
            }else {
                output = true;
            }
        }else if(questionType.equals("ordering")){
            Boolean ready = false;
            // Are there any answers with text?
            for(View view : correctAnswerViews){
                EditText et = toEditText(view);
                if(!et.getText().toString().equals("")){
                    ready = true;
                }
            }
            if(ready == false){
                Toast.makeText(getApplicationContext(), R.string.you_need_atleast_one_answer_with_text, Toast.LENGTH_LONG).show();
            }else {
                output = true;
            }
        }else if(questionType.equals("matching")){
            int orderNumber = 0;
            Boolean ready = false;
            for (View view: correctAnswerViews){
                EditText editText = toEditText(view);
                // Pairs are matched by index, the same way saveMatchingAnswers reads them.
                EditText editText2 = toEditText(incorrectAnswerViews.get(orderNumber));
                String verifyStringEt2 = editText2.getText().toString();
                if(!editText.getText().toString().equals("") && !verifyStringEt2.equals("")){
                    ready = true;
                }
                orderNumber++;
            }
            if(ready == false){
                Toast.makeText(getApplicationContext(), R.string.you_need_to_answer_atleast_one_answer_pair_with_text, Toast.LENGTH_LONG).show();
            }else {
                output = true;
            }
        }else{
            // Types with no case here, such as flashcard, always pass.
            output = true;
        }
        return output;
    }

    /**
     * Turns the current rotation and screen shape into a fixed orientation, so rotating the device
     * no longer changes this screen.
     */
    void lockOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // Rotation alone is not enough because devices differ in natural orientation: ROTATION_90
        // on a 1920x1080 screen gives landscape, while on a 1080x1920 screen it gives reverse
        // portrait.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            case Surface.ROTATION_180:
                if (height >= width) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;
            default:
                if (height >= width) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
        }
        // Applies the orientation chosen above.
        setRequestedOrientation(orientation);
    }

    /**
     * Called by the true/false dialog: sets the title and adds True and False as text answers,
     * with the correct one in the correct section.
     */
    @Override
    public void setQuestionTitleAndTrueFalse(String questionTitle, Boolean trueIsCorrect) {

        questionTitleEditText.setText(questionTitle);

        // When true is correct, True goes to the correct list and False to the incorrect one;
        // otherwise the other way round.
        if(trueIsCorrect){
            addCorrectOrIncorrectAnswer(true, getString(R.string.True), 0, null, false);
            addCorrectOrIncorrectAnswer(false, getString(R.string.False), 0, null, false);

        }else{
            addCorrectOrIncorrectAnswer(false, getString(R.string.True), 0, null, false);
            addCorrectOrIncorrectAnswer(true, getString(R.string.False), 0, null, false);
        }
    }

    /**
     * Results are passed on to the recorder, which handles its own permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        audioRecorder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The recorder's saved file becomes the question audio, exactly as a picked file would.
     */
    @Override
    public void onRecordingSaved(File path) {
        setAudio(path.getAbsolutePath());
    }
}

package com.pridevel.pridevel.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridevel.pridevel.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone as AAC into the app's audioDir under the given file name. It asks for the
 * microphone permission first when needed and starts once the permission result grants it; a
 * "Recording" dialog stops the recording and hands the file to the RecordingListener.
 */
public class AudioRecorder {

    /** Request code of the microphone permission; results with other codes are not ours. */
    static final int RECORD_PERMISSION_REQUEST = 2;

    private String fileName;
    private Activity activity;
    private RecordingListener listener;
    private MediaRecorder recorder;
    private File outputFile;

    public AudioRecorder(String fileName, Activity activity, RecordingListener listener) {
        this.fileName = fileName;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts recording, or asks for the microphone first when it is not granted yet.
     */
    public void record() {
        // The permission request is answered later; recording then starts only once the activity
        // passes the result to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST);
        } else {
            startRecording();
        }
    }

    /**
     * Ignores results with other request codes. An empty grantResults, e.g. from an interrupted
     * request, counts as a denial.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RECORD_PERMISSION_REQUEST) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(activity, R.string.you_need_to_allow_the_microphone, Toast.LENGTH_LONG).show();
        }
    }

    private void startRecording() {
        // The same fileName under audioDir for each recording this instance makes.
        outputFile = new File(activity.getDir("audioDir", Activity.MODE_PRIVATE), fileName);
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, file, then prepare
            // and start. Out of order, the setters throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // ADTS output gives the same .aac framing that AacEncoder writes.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A recorder that was only partly set up is released, so the microphone is not held.
            recorder.release();
            recorder = null;
            Toast.makeText(activity, R.string.unable_to_record, Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog cannot be cancelled, so Stop is the only way to close it, and the recording
        // always ends through stopRecording.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_mic_black_24dp)
                .setTitle(R.string.recording)
                .setCancelable(false)
                .setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecording();
                    }
                })
                .show();
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio arrived: there is no usable file.
            recorder.release();
            recorder = null;
            Toast.makeText(activity, R.string.unable_to_record, Toast.LENGTH_LONG).show();
            return;
        }
        recorder.release();
        recorder = null;
        // The listener gets the file only after release, once the file is complete.
        listener.onRecordingSaved(outputFile);
    }
}

/*
 * Runs the platform speech recognizer for one expected phrase and reports whether any recognized
 * candidate contains it. startListening stores the listener, feedback view and normalized phrase
 * on the instance, then launches the recognizer with request code 10001. The host activity must
 * pass its onActivityResult to handleActivityResult on the same instance, which checks the
 * candidates and calls the listener once.
 */
package com.pridevel.pridevel.scenePlay.speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class SpeechRecognizer {
    private SpeechResultListener listener;
    private TextView feedbackView;
    private String correctValue = "";

    public void startListening(SpeechResultListener listener, Activity activity, String expectedSpeech, String language, TextView feedbackView) {
        this.feedbackView = feedbackView;
        this.listener = listener;
        // Normalized once here, so each candidate only needs normalizing before the contains
        // check; an empty expected phrase matches every candidate, since every string contains "".
        correctValue = normalize(expectedSpeech);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Repeat the phrase.");
        try {
            // 10001 is the only request code handleActivityResult acts on; results with any other
            // code are ignored.
            activity.startActivityForResult(intent, 10001);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(FacebookSdk.getApplicationContext(),
                    "Speech recognition not supported.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps only letters (of any script), drops all whitespace and lowercases. For example,
     * "Don't stop!" becomes "dontstop".
     */
    private String normalize(String speech) {
        return speech.replaceAll("[^\\p{L} ]", "")
        .replaceAll("\\s+", "")
        .toLowerCase();
    }


    /**
     * Handling Intent Activity result
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        String reportedGuess = "";
        boolean speechSuccessful = false;
        switch (requestCode) {
            case 10001:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Candidates are checked in order, so reportedGuess ends as the first match,
                    // or as the last candidate if none match. Example: expected "Good morning"
                    // becomes "goodmorning"; candidate "good morning sir" becomes
                    // "goodmorningsir", which contains it, so the result is a success.
                    for (String speechResult : result) {
                        reportedGuess = speechResult;
                        if (normalize(speechResult).contains(correctValue)) {
                            speechSuccessful = true;
                            break;
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onSpeechResult("", false, feedbackView, true);
                    return;
                }
                // Also reached for RESULT_OK with null data or any other result code, which
                // reports "" as unsuccessful and not canceled.
                listener.onSpeechResult(reportedGuess, speechSuccessful, feedbackView, false);
                break;
        }
    }

}

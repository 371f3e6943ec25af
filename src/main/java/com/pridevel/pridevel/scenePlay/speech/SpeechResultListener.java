/*
 * Receives the heard text, match flag, feedback view and cancel flag.
 */
package com.pridevel.pridevel.scenePlay.speech;

import android.widget.TextView;

public interface SpeechResultListener {

    void onSpeechResult(String speechResult, Boolean speechSuccessful, TextView feedbackView, Boolean wasCanceled);

}

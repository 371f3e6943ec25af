package com.pridevel.pridevel.resource;

import android.content.Context;

/**
 * Downloads an imported question's audio into "audioDir", where QuestionInputActivity saves audio
 * too.
 */
public class AudioDownloader {

    /**
     * The context given to downloadAudio is the one used.
     */
    public AudioDownloader(Context context) {
    }

    /**
     * Runs in the background; the saved path goes to questionTable.audio_path.
     */
    public void downloadAudio(Context context, String url, long questionId) {
        // The directory, table and column are fixed here; questionId picks the row that gets the
        // saved path.
        MediaDownload.start(context, url, "audioDir", "questionTable", "audio_path", questionId);
    }
}

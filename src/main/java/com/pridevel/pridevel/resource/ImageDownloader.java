package com.pridevel.pridevel.resource;

import android.content.Context;

/**
 * Downloads an imported quiz's images into "imageDir", where QuestionInputActivity saves its
 * images too.
 */
public class ImageDownloader {

    /**
     * Holds no state; each call starts its own download thread and returns at once.
     */
    public ImageDownloader() {
    }

    /**
     * Runs in the background. The saved path goes to questionTable.image_path, or for an image
     * answer (isAnswer) to answerTable.answer_text, which holds the image path of answer type 1.
     */
    public void downloadImage(Context context, String url, long rowId, boolean isAnswer) {
        // The row changes only after the file is saved, and stays as it was if the download fails.
        if (isAnswer) {
            MediaDownload.start(context, url, "imageDir", "answerTable", "answer_text", rowId);
        } else {
            MediaDownload.start(context, url, "imageDir", "questionTable", "image_path", rowId);
        }
    }
}

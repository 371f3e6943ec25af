package com.pridevel.pridevel.helpers;

import java.io.File;

/**
 * Told by AudioRecorder when a recording has been stopped and its file is complete.
 */
public interface RecordingListener {
    /**
     * The recorder has been released before this call, so the file can be read at once.
     */
    void onRecordingSaved(File path);
}

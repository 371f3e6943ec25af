package com.pridevel.pridevel.helpers;

import java.io.InputStream;

/**
 * A WAV stream for AacEncoder, with the sample rate to use unless the WAV header gives one.
 */
public class AudioInput {
    /**
     * The rate to fall back on; a "fmt " chunk in the WAV header replaces it.
     */
    public int sampleRate;
    public InputStream stream;
}

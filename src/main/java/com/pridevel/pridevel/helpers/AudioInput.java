package com.pridevel.pridevel.helpers;

import java.io.InputStream;

/**
 * A WAV stream for AacEncoder, with the sample rate the encoder is told to use.
 */
public class AudioInput {
    public int sampleRate;
    public InputStream stream;
}

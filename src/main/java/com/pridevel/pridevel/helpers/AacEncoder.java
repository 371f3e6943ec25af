/*
 * Turns a WAV stream into an AAC file, and lets the user choose where a question's audio comes
 * from. encodeToAac first walks the RIFF chunks with readWavHeader, which leaves the stream at the
 * first sample and records the sample rate. encode then pushes the remaining bytes through a
 * MediaCodec AAC LC encoder and writes each output frame behind a header from writeAdtsHeader. The
 * dialog only starts a recording or a file pick and never calls the encoder.
 */
package com.pridevel.pridevel.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.provider.MediaStore;

import com.pridevel.pridevel.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM WAV audio to AAC (ADTS frames, as in a .aac file) with the platform's AAC
 * encoder, and offers the ways a question gets its audio.
 */
public class AacEncoder {

    /** Request code of the audio file pick; the activity's onActivityResult handles it. */
    public static final int AUDIO_FILE_REQUEST = 7;

    private static final String MIME_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BIT_RATE = 128000;
    /**
     * Microseconds each dequeue call waits for a buffer (10 ms); a timeout just sends the loop
     * round again.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Position in this array is the ADTS sampling-frequency index, so the order must not change;
     * 44100 sits at index 4.
     */
    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Offers to record with the microphone (through recorder) or to pick an audio file, whose
     * result comes back to the activity under AUDIO_FILE_REQUEST.
     */
    public static void showAudioSourceDialog(final Activity activity, final AudioRecorder recorder) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_mic_black_24dp)
                .setTitle(R.string.add_audio)
                .setMessage(R.string.choose_the_audio_source)
                .setPositiveButton(R.string.record, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // record may first ask for the microphone permission, and then recording
                        // starts only from the permission result.
                        recorder.record();
                    }
                })
                .setNeutralButton(R.string.audio_file, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent pickAudio = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(pickAudio, AUDIO_FILE_REQUEST);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Reads the WAV stream's channel count and sample rate (into input.sampleRate) from its "fmt "
     * chunk, encodes its "data" chunk at that rate and writes the AAC frames to outFile. A null
     * stream leaves outFile unwritten.
     */
    public void encodeToAac(AudioInput input, File outFile) throws IOException {
        if (input.stream == null) {
            return;
        }
        DataInputStream wav = new DataInputStream(input.stream);
        try {
            // The header must be read first: it fills input.sampleRate, which encode uses, and
            // leaves the stream at the PCM data.
            int channels = readWavHeader(wav, input);
            encode(wav, input.sampleRate, channels, outFile);
        } finally {
            wav.close();
        }
    }

    /**
     * Skips the RIFF header and every chunk up to "data", leaving the stream at the first sample;
     * returns the channel count of the "fmt " chunk and keeps its sample rate in input.sampleRate.
     */
    private static int readWavHeader(DataInputStream wav, AudioInput input) throws IOException {
        byte[] riff = new byte[12];
        wav.readFully(riff);
        if (!new String(riff, 0, 4, "US-ASCII").equals("RIFF") || !new String(riff, 8, 4, "US-ASCII").equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
        // Stays 1 when no "fmt " chunk comes before "data"; input.sampleRate then keeps the value
        // the caller set.
        int channels = 1;
        byte[] chunkHeader = new byte[8];
        while (true) {
            wav.readFully(chunkHeader);
            String id = new String(chunkHeader, 0, 4, "US-ASCII");
            // Chunk sizes are little-endian 32-bit, so bytes 10 00 00 00 give 16.
            int size = (chunkHeader[4] & 0xff) | (chunkHeader[5] & 0xff) << 8 | (chunkHeader[6] & 0xff) << 16 | (chunkHeader[7] & 0xff) << 24;
            if (id.equals("data")) {
                return channels;
            }
            // RIFF pads odd-sized chunks to an even length, so a 17-byte chunk is read as 18 bytes
            // to stay aligned with the next chunk header.
            byte[] body = new byte[size + (size & 1)];
            wav.readFully(body);
            if (id.equals("fmt ")) {
                // In the fmt chunk, bytes 2-3 hold the channel count and bytes 4-7 the sample
                // rate, both little-endian.
                channels = (body[2] & 0xff) | (body[3] & 0xff) << 8;
                input.sampleRate = (body[4] & 0xff) | (body[5] & 0xff) << 8 | (body[6] & 0xff) << 16 | (body[7] & 0xff) << 24;
            }
        }
    }

    /**
     * One loop both feeds and drains the codec, so input and output overlap, and it ends only when
     * an output buffer carries END_OF_STREAM.
     */
    private static void encode(InputStream pcm, int sampleRate, int channels, File outFile) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

        MediaCodec codec = MediaCodec.createEncoderByType(MIME_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        OutputStream out = new FileOutputStream(outFile);
        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] samples = new byte[4096];
            long bytesRead = 0;
            boolean inputDone = false;
            boolean outputDone = false;

            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inIndex];
                        buffer.clear();
                        // The timestamp comes from the bytes consumed, at 2 bytes per sample: for
                        // stereo at 44100 Hz, 4096 bytes give 4096000000 / 176400 = 23219 µs.
                        long presentationUs = bytesRead * 1000000L / (2L * channels * sampleRate);
                        int read = pcm.read(samples, 0, Math.min(samples.length, buffer.remaining()));
                        if (read <= 0) {
                            // End of input is signalled with an empty buffer flagged
                            // END_OF_STREAM, after which the codec flushes its last frames.
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(samples, 0, read);
                            codec.queueInputBuffer(inIndex, 0, read, presentationUs, 0);
                            bytesRead += read;
                        }
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The output buffer array can be replaced by the codec, so it is fetched again;
                // other negative results, such as a timeout or a format change, just loop again.
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (outIndex >= 0) {
                    // The codec-config buffer is skipped because each ADTS header already carries
                    // the profile, rate and channels.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = outputBuffers[outIndex];
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        byte[] frame = new byte[info.size + 7];
                        writeAdtsHeader(frame, sampleRate, channels);
                        buffer.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    // Every dequeued buffer, written or not, is released so the codec does not run
                    // out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            out.close();
            codec.stop();
            codec.release();
        }
    }

    /**
     * The 7-byte ADTS header of one AAC LC frame; frame.length includes the header.
     */
    private static void writeAdtsHeader(byte[] frame, int sampleRate, int channels) {
        // Rates not in the table fall back to index 4, 44100 Hz.
        int rateIndex = 4;
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        int length = frame.length;
        // 0xFF and 0xF1 form the 12-bit sync word followed by MPEG-4, layer 0 and no CRC.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // The profile is stored minus one (LC, 2, becomes 1), then the 4-bit rate index, then the
        // top bit of the 3-bit channel configuration.
        frame[2] = (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channels >> 2));
        // The 13-bit frame length is split across bytes 3 to 5; for example, 378 gives 0 here, 47
        // in byte 4 and 2 in the top three bits of byte 5.
        frame[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        // The low five bits here and the top six of byte 6 set buffer fullness to 0x7FF (variable
        // rate); the last two bits mean one raw data block.
        frame[5] = (byte) (((length & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
    }
}

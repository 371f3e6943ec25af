package com.pridevel.pridevel.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridevel.pridevel.R;

import java.io.IOException;

/**
 * Plays the file at audioPath when its play button is tapped; a second tap, or stopPlayback,
 * stops it. The button shows a stop icon while the file plays.
 */
public class AudioPlayer {

    /**
     * Read each time playback starts; while it is null, a tap does nothing.
     */
    public String audioPath;

    private Context context;
    private ImageView playButton;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Non-null only while a file is loaded; the button's tap uses this to choose between starting
     * and stopping.
     */
    private MediaPlayer mediaPlayer;

    /**
     * completionListener, which may be null, is told when a file has played to its end.
     */
    public AudioPlayer(Context context, ImageView playButton, MediaPlayer.OnCompletionListener completionListener) {
        this.context = context;
        this.playButton = playButton;
        this.completionListener = completionListener;

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    stopPlayback();
                } else {
                    startPlayback();
                }
            }
        });
    }

    private void startPlayback() {
        if (audioPath == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        // The player is released and the play icon shown before the caller's listener runs.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stopPlayback();
                if (completionListener != null) {
                    completionListener.onCompletion(player);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.ic_stop_24dp);
        } catch (IOException | RuntimeException e) {
            stopPlayback();
            Toast.makeText(context, R.string.unable_to_play_audio, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops and releases the player, if one is playing, and shows the play icon again.
     */
    public void stopPlayback() {
        // The icon is reset even when nothing was playing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
    }
}

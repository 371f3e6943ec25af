/*
 * Reads text aloud and drives a play/stop button and text highlighting. When
 * PaymentType.isLanguagesPayment() holds, it streams a prepared MP3; otherwise it uses the
 * device's text-to-speech engine. The engine, its ready flag, the locale list, the preferences and
 * any pending request are static, so all instances share one engine, while each instance keeps its
 * own button, text view and activity. Because the engine starts asynchronously, play and
 * prepareLanguages park their work, and onInit replays it. Utterance callbacks hop to the main
 * thread to set the button's icon and tag, which play reads to tell whether speech is running.
 */
package com.pridevel.pridevel.speech;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.RequiresApi;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.helpers.Md5Hasher;
import com.pridevel.pridevel.helpers.UpgradePrompts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

public class SpeechPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    /**
     * Set true by onInit whatever the init status, so it means the engine answered, not that it
     * succeeded.
     */
    public static Boolean ready = false;
    private static TextToSpeech tts;

    /**
     * Only the last request made before the engine is ready is kept, because each new one
     * overwrites it.
     */
    private static String pendingText = null;
    private static ArrayList<Locale> availableLocales;
    /**
     * Only one waiting LanguagesListener is kept at a time.
     */
    private static LanguagesListener pendingCallback = null;
    private static String pendingLanguage = null;
    /**
     * Language of the last spoken request. A later play without a language uses it to revert a
     * one-off language to the saved preference.
     */
    private static String pendingAudioLanguage = null;

    /**
     * Assigned when the engine is first created, and read by applyPreferredLanguage.
     */
    private static SharedPreferences prefs;

    /**
     * Static, so each play replaces the highlight target for every instance.
     */
    private static HighlightListener highlightListener;
    private TextView textView;
    private ImageButton button;

    private Drawable playIcon;
    private Drawable stopIcon;

    /**
     * play treats a button tag of 1 as playing, and updateButton writes these tags.
     */
    private Integer playingTag = 1;
    private Integer idleTag = 0;

    /**
     * Shared by all instances, and also used as the lock for streaming playback.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    private Activity activity = null;
    private Context context;

    /**
     * The engine is created once; every instance gets the icons and, once it uses the engine, its
     * progress callbacks. context is updated on every call.
     */
    private void initTts(Context context) {
        this.context = context;
        playIcon = context.getResources().getDrawable(R.drawable.ic_volume_up_black_24dp);
        stopIcon = context.getResources().getDrawable(R.drawable.ic_stop_24dp);

        if (tts == null) {
            prefs = context.getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);

            // onInit goes to the instance that created the engine and uses that instance's context
            // and views. The listener set below moves progress callbacks to whichever instance
            // called initTts last.
            tts = new TextToSpeech(context, this);
        }
        tts.setOnUtteranceProgressListener(this);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void prepareLanguages(Context context, LanguagesListener callback) {
        initTts(context);

        if (SpeechPlayer.ready) {
            deliverLanguages(context, callback);
        } else {
            SpeechPlayer.pendingCallback = callback;
        }
    }

    public void warnIfMuted(@Nonnull Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only a music-stream volume of exactly 0 shows the toast, and a null AudioManager is
        // skipped.
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(activity, "Device volume is muted.", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    void applyPreferredLanguage(Context context) {
        initTts(context);

        String chosenLocalName = prefs.getString("chosenTtsLocalName", null);
        applyLanguage(chosenLocalName);
    }

    /**
     * Turns a tag such as fr-FR into fr_FR, the form Locale.toString() gives. A display name
     * without hyphens passes through unchanged.
     */
    private String toLocaleTag(String localeName) {
        if (localeName != null) {
            return localeName.replace("-", "_");
        }

        return null;
    }

    /**
     * Sets the engine to the first available locale whose display name or toString form equals the
     * converted name. For example, fr-FR matches a locale printing fr_FR, and a saved "French
     * (France)" matches by display name. With no match nothing changes. A null name, or a locale
     * list that isn't loaded yet, calls setLanguage(null). Nothing happens before the engine
     * exists.
     */
    private void applyLanguage(String localeName) {
        if (tts != null) {
            String requestedLocaleTag = toLocaleTag(localeName);

            if (availableLocales != null && requestedLocaleTag != null) {
                for (Locale locale : availableLocales) {
                    String displayName = locale.getDisplayName();
                    String localeTag = locale.toString();

                    if (displayName.equals(requestedLocaleTag) || localeTag.equals(requestedLocaleTag)) {
                        tts.setLanguage(locale);
                        return;
                    }
                }
            } else {
                tts.setLanguage(null);
            }
        }
    }

    public void play(final Activity activity,
                     Context context,
                     String text,
                     HighlightListener highlightListener,
                     TextView textView,
                     ImageButton button,
                     String requestedLanguage) {
        // Three paths: a streamed recording under the languages payment, an upgrade prompt without
        // professional access, and the engine otherwise.
        if (PaymentType.isLanguagesPayment()) {
            // Stream a pre-recorded clip named after the text's hash and a voice for the language
            String audioUrl = "https://media.example/audio/" + Md5Hasher.md5Hex(text);

            // Only these four tags get their own voice suffix, and any other value, including
            // null, gets the default one. For example, "fr-FR" yields the text's hash, the French
            // suffix, then ".mp3".
            if ("it-IT".equals(requestedLanguage)) {
                audioUrl += "Carla";
            } else if ("fr-FR".equals(requestedLanguage)) {
                audioUrl += "Mathieu";
            } else if ("de-DE".equals(requestedLanguage)) {
                audioUrl += "Hans";
            } else if ("es-ES".equals(requestedLanguage)) {
                audioUrl += "Conchita";
            } else {
                audioUrl += "Brian";
            }

            audioUrl += ".mp3";

            final String finalAudioUrl = audioUrl;

            // prepare() blocks while the stream downloads, so it runs off the main thread; the
            // shared player is driven by one such thread at a time.
            Thread thread = new Thread() {
                public void run() {
                    synchronized (mediaPlayer) {
                        try {
                            // reset returns the shared player to idle, so a new source can be set
                            // even while an earlier clip plays.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(finalAudioUrl);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Toast needs a looper thread, so the message is posted to the main
                            // one.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Audio unavailable - please check your connection.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            };

            thread.start();
        } else if (!PlayerTable.hasProfessionalAccess(context) && !PaymentType.isLanguagesPayment()) {
            UpgradePrompts.showReadAloudUpgrade(activity);
        } else {
            initTts(context);

            // A playing button is stopped first; pressing the same button again only stops it
            if (this.button != null) {
                Object currentState = this.button.getTag();
                if (currentState != null && currentState instanceof Integer) {
                    Integer iState = (Integer) currentState;
                    if (iState == 1) {
                        // Reference equality: pressing the same ImageButton again means stop,
                        // while a different button goes on to play its own text.
                        Boolean stopAudio = this.button == button;

                        // The old button is reset before the fields are cleared, because
                        // updateButton works on this.button and this.textView.
                        updateButton(true);

                        SpeechPlayer.highlightListener = null;
                        this.textView = null;
                        this.button = null;

                        if (tts != null) {
                            tts.stop();
                        }

                        if (stopAudio) {
                            return;
                        }
                    }
                }
            }

            // Stored before the ready check, so onInit's replay can reuse them.
            SpeechPlayer.highlightListener = highlightListener;
            this.activity = activity;
            this.textView = textView;
            this.button = button;

            if (requestedLanguage != null) {
                applyLanguage(requestedLanguage);
            } else {
                // For example, play with fr-FR followed by play with null: the second call finds
                // fr-FR, clears it, and reapplies the saved preference, or resets the language
                // below API 21.
                if (SpeechPlayer.pendingAudioLanguage != null) {
                    SpeechPlayer.pendingAudioLanguage = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        applyPreferredLanguage(context);
                    } else {
                        applyLanguage(null);
                    }
                }
            }

            if (SpeechPlayer.ready) {
                if (tts != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Bundle bundle = new Bundle();
                        // QUEUE_FLUSH drops whatever the engine is speaking or has queued, and the
                        // text's MD5 is the utterance id. The Bundle form needs API 21, and older
                        // versions take the HashMap form.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, Md5Hasher.md5Hex(text));
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Md5Hasher.md5Hex(text));
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                    }
                }

                // Stored even when null, so only a play that named a language causes the revert
                // next time.
                SpeechPlayer.pendingAudioLanguage = requestedLanguage;
            } else {
                // Text and language wait for onInit, and a second press before then replaces the
                // first.
                Toast.makeText(activity, "Initial audio loading...", Toast.LENGTH_SHORT).show();

                SpeechPlayer.pendingText = text;
                SpeechPlayer.pendingLanguage = requestedLanguage;
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void deliverLanguages(Context context, LanguagesListener callback) {
        if (availableLocales == null) {
            loadAvailableLanguages();
        }

        callback.onLanguagesAvailable(context, availableLocales);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadAvailableLanguages() {
        // A fresh list on each load, so repeated loads don't duplicate entries.
        SpeechPlayer.availableLocales = new ArrayList<>();

        if (SpeechPlayer.tts != null) {
            Set<Locale> locales = SpeechPlayer.tts.getAvailableLanguages();

            // The engine answers null when it cannot be reached, which leaves the list empty.
            if (locales != null) {
                for (Locale locale : locales) {
                    SpeechPlayer.availableLocales.add(locale);
                }
            }
        }
    }

    /**
     * status is the init result. Languages and the preference load only on SUCCESS and API 21 or
     * higher.
     */
    @Override
    public void onInit(int status) {
        SpeechPlayer.ready = true;

        if (status == TextToSpeech.SUCCESS && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            if (SpeechPlayer.availableLocales == null) {
                loadAvailableLanguages();
            }

            // Uses this instance's context, which initTts set before creating the engine.
            applyPreferredLanguage(context);
        }

        // Speak text that was requested before the engine finished loading
        if (SpeechPlayer.pendingText != null) {
            String pt = SpeechPlayer.pendingText;
            String pl = SpeechPlayer.pendingLanguage;

            // Cleared before replaying, and since ready is now true, play speaks instead of
            // parking the text again.
            SpeechPlayer.pendingText = null;
            SpeechPlayer.pendingLanguage = null;

            // Replays with this instance's activity, text view and button, which play stored
            // before it parked the text.
            play(activity, context, pt, SpeechPlayer.highlightListener, textView, button, pl);
        }

        // Runs whether init succeeded or not, and after a failure the list may be empty.
        if (pendingCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deliverLanguages(context, pendingCallback);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        setIdle(false);
    }

    /**
     * Utterance callbacks may arrive off the main thread, so button changes are posted to the main
     * looper.
     */
    private void setIdle(final Boolean idle) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateButton(idle);
            }
        });
    }

    /**
     * Idle shows the play icon, sets tag 0 and clears any highlight. Busy shows the stop icon and
     * sets tag 1, which play reads as playing.
     */
    private void updateButton(Boolean idle) {
        if (button != null) {
            Drawable image = idle ? playIcon : stopIcon;
            Integer tag = idle ? idleTag : playingTag;

            button.setImageDrawable(image);
            button.setTag(tag);

            if (idle && highlightListener != null && textView != null) {
                highlightListener.clearHighlight(textView);
            }
        }
    }

    @Override
    public void onDone(String utteranceId) {
        setIdle(true);
    }

    @Override
    public void onError(String utteranceId) {
        // The single-argument error callback and the one with an error code both end in the same
        // toast and idle state.
        showLanguageError();
    }

    private void showLanguageError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "Language unavailable - please turn on your wifi to download the language engine and play audio in this language.", Toast.LENGTH_LONG).show();
            }
        });

        setIdle(true);
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        // A stopped or interrupted utterance resets the button the same way a finished one does.
        setIdle(true);
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        super.onError(utteranceId, errorCode);
        showLanguageError();
    }

    @Override
    public void onRangeStart(String utteranceId, int start, int end, int frame) {
        super.onRangeStart(utteranceId, start, end, frame);
        // start and end index into the spoken text, and they are forwarded only while a listener
        // and a text view are set.
        if (highlightListener != null && textView != null) {
            highlightListener.highlightRange(textView, start, end, frame);
        }
    }
}

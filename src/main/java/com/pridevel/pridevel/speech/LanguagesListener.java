/*
 * Receives the engine's available locales once SpeechPlayer has them. The list may be empty.
 */
package com.pridevel.pridevel.speech;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public interface LanguagesListener {
    void onLanguagesAvailable(Context context, ArrayList<Locale> locales);
}

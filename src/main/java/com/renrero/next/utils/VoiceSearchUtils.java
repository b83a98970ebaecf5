package com.renrero.next.utils;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.vk.core.util.AppContextHolder;
import com.vk.core.widget.LifecycleHandler;

import java.util.ArrayList;

/**
 * Voice search through the system's speech recognizer: asked for by the listener's key, its result
 * is the best of the phrases heard.
 */
public final class VoiceSearchUtils {
    private static final int REQUEST_CODE = 7011;

    private VoiceSearchUtils() {
    }

    private static Intent recognizerIntent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    }

    /** A recognizer is installed. */
    public static boolean isAvailable() {
        return !AppContextHolder.context.getPackageManager().queryIntentActivities(recognizerIntent(), 0).isEmpty();
    }

    public static void startRecognition(LifecycleHandler handler, String listenerKey) {
        handler.startActivityForResult(listenerKey, recognizerIntent(), REQUEST_CODE);
    }

    /** Starts the recognizer for the fragment, whose onActivityResult gets the phrase (parseResult). */
    public static void startRecognition(android.support.v4.app.Fragment fragment) {
        fragment.startActivityForResult(recognizerIntent(), REQUEST_CODE);
    }

    /** The phrase heard, or null when the result is not the recognizer's or it heard nothing. */
    public static String parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        return results == null || results.isEmpty() ? null : results.get(0);
    }
}

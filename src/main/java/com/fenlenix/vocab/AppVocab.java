/*
 * Application subclass that sets the list of supported language codes and fixed values for
 * VocabApplication's shared static flags, then hands off to the base class's startup.
 */
package com.fenlenix.vocab;

import app.vocab.ui.VocabApplication;

import java.util.Arrays;

public class AppVocab extends VocabApplication {

    public static final String TAG = AppVocab.class.getSimpleName();


    @Override
    public void onCreate() {
        VocabApplication.supportedLanguages = Arrays.asList("ar", "de", "es", "fr", "id", "it", "ja", "ko", "pl", "pt",
                "ru", "sv", "th", "tr");
        wasAppCrashed = true;
        darkTheme = false;
        debugLogging = false;
        reviewPrompted = false;
        adsEnabled = false;
        offlineMode = false;
        // wasAppCrashed is set to true just above, so crashHandlerEnabled always ends up false;
        // both must be assigned before super.onCreate() reads them.
        crashHandlerEnabled = !wasAppCrashed;
        appExiting = false;
        tutorialShown = false;
        super.onCreate();
    }
}

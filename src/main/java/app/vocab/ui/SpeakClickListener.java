/*
 * On click, speaks a fixed English test sentence through TextToSpeechHelper and returns true so
 * the click counts as handled.
 */
package app.vocab.ui;

import android.preference.Preference;

/** Speaks a test sentence with the current engine. */
public class SpeakClickListener implements Preference.OnPreferenceClickListener {
    public SpeakClickListener(SettingsFragment settingsFragment, String engineName) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        TextToSpeechHelper.speakSegments("This is a test of text to speech.", true);
        return true;
    }
}

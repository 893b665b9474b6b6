/*
 * Turns text-to-speech on or off when its checkbox changes, first setting the helper's greetOnInit
 * flag. Returning true lets the checkbox keep the new value.
 */
package app.vocab.ui;

import android.preference.Preference;

public class TtsEnabledChangeListener implements Preference.OnPreferenceChangeListener {
    public TtsEnabledChangeListener(SettingsFragment settingsFragment) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        TextToSpeechHelper.greetOnInit = true;
        TextToSpeechHelper.setActive((Boolean) newValue);
        return true;
    }
}

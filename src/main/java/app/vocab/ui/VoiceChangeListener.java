/*
 * Shows the new voice name as the summary and passes it to TextToSpeechHelper, returning true so
 * the preference stores it.
 */
package app.vocab.ui;

import android.preference.ListPreference;
import android.preference.Preference;

/** Sets the chosen voice on the engine and shows it as the summary. */
public class VoiceChangeListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference voicePicker;

    public VoiceChangeListener(SettingsFragment settingsFragment, ListPreference voicePicker) {
        this.voicePicker = voicePicker;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String voice = (String) newValue;
        // The raw value is shown, unlike the rate and speed listeners, which show entry labels.
        voicePicker.setSummary(voice);
        TextToSpeechHelper.setVoice(voice);
        return true;
    }
}

/*
 * Shows the chosen entry label as the summary and sets the parsed value as the speech rate.
 */
package app.vocab.ui;

import android.preference.ListPreference;
import android.preference.Preference;

/** Sets the chosen speech rate and shows its entry as the summary. */
public class SpeedChangeListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference speedPicker;

    public SpeedChangeListener(SettingsFragment settingsFragment, ListPreference speedPicker, ListPreference enginePreference) {
        this.speedPicker = speedPicker;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        // The summary is set before parsing, so a value that fails to parse still changes it.
        speedPicker.setSummary(speedPicker.getEntries()[speedPicker.findIndexOfValue(value)]);
        TextToSpeechHelper.setSpeechRate(Float.parseFloat(value));
        // True lets the preference store the new value.
        return true;
    }
}

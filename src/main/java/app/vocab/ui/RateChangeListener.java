/*
 * Parses the chosen value into VocabApplication.learningIntensity and shows the matching readable
 * entry as the summary.
 */
package app.vocab.ui;

import android.preference.ListPreference;
import android.preference.Preference;

/** Applies the chosen learning intensity and shows its entry as the summary. */
public class RateChangeListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference ratePreference;

    public RateChangeListener(SettingsFragment settingsFragment, ListPreference ratePreference) {
        this.ratePreference = ratePreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        // A value that is not a number throws NumberFormatException before the summary changes.
        VocabApplication.learningIntensity = Float.valueOf(value);
        // findIndexOfValue maps the stored value back to its position so the entry label, not the
        // raw value, is shown.
        ratePreference.setSummary(ratePreference.getEntries()[ratePreference.findIndexOfValue(value)]);
        return true;
    }
}

/*
 * Reacts to the prefixes checkbox in settings. It copies the new value into the static
 * Word.prefixesEnabled flag and rewrites the checkbox summary to a sample of how words will look.
 */
package app.vocab.ui;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/** EnglishPrefixesChangeListener updates the checkbox summary and the actual form displayed in the app. */
public class EnglishPrefixesChangeListener implements Preference.OnPreferenceChangeListener {
    public final CheckBoxPreference summaryPreference;
    public EnglishPrefixesChangeListener(SettingsFragment settingsFragment, CheckBoxPreference preference) {
        this.summaryPreference = preference;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Word.prefixesEnabled = (boolean) newValue;
        summaryPreference.setSummary(Word.prefixesEnabled ? "to work, to play" : "work, play");
        // Returning true lets the preference store the new value.
        return true;
    }
}

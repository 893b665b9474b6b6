/*
 * On an engine change, shows the new engine name as the summary, restarts speech on it when speech
 * is ready, and asks the settings fragment to check that engine's voice data.
 */
package app.vocab.ui;

import android.preference.ListPreference;
import android.preference.Preference;

/** Restarts speech with the chosen engine and asks that engine for its voices. */
public class EntryChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment settingsFragment;
    public final ListPreference enginePreference;

    public EntryChangeListener(SettingsFragment settingsFragment, ListPreference enginePreference) {
        this.settingsFragment = settingsFragment;
        this.enginePreference = enginePreference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String engine = (String) newValue;
        enginePreference.setSummary(engine);
        // When speech is not ready, no engine is started here and only the voice check runs.
        if (TextToSpeechHelper.isReady()) TextToSpeechHelper.startEngine(engine);
        // The voice list comes back to SettingsFragment.onActivityResult.
        settingsFragment.checkTtsData(engine);
        // True lets the preference store the new value.
        return true;
    }
}

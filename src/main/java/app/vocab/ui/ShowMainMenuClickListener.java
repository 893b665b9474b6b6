/*
 * Handles a settings click by asking the hosting MainActivity to start the premium upgrade.
 */
package app.vocab.ui;

import android.preference.Preference;

import com.fenlenix.vocab.MainActivity;

/** Forwards the preference click to the MainActivity. */
public class ShowMainMenuClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;
    public ShowMainMenuClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        ((MainActivity) settingsFragment.getActivity()).startPremiumUpgrade();
        // The host activity must be a MainActivity, or the cast before this throws
        // ClassCastException. Returning true marks the click as handled.
        return true;
    }
}

/*
 * Handles a settings click after the upgrade was bought by showing a short thank-you toast and
 * reporting the click as handled.
 */
package app.vocab.ui;

import android.preference.Preference;
import android.widget.Toast;

/** UpgradeInfoClickListener displays info about successful purchase. */
public class UpgradeInfoClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;
    public UpgradeInfoClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Toast.makeText(settingsFragment.getActivity(), "Upgrade already done. Thank you!", Toast.LENGTH_SHORT).show();
        return true;
    }
}

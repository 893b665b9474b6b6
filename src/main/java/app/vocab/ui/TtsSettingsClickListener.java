/*
 * On click, opens the system text-to-speech settings by its intent action; when no activity
 * answers, the stack trace is printed and the click still counts as handled.
 */
package app.vocab.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;

/** Opens the system's text-to-speech settings. */
public class TtsSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public TtsSettingsClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The action string is used directly, so this works only where the system provides a
            // screen for it.
            settingsFragment.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}

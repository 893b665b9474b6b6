/*
 * On click, opens the recommended speech engine's store listing in the store app, falling back to
 * the same listing on the web when no app handles the store link.
 */
package app.vocab.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Opens the store page of a recommended speech engine. */
public class TtsRecommendationClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public TtsRecommendationClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent, which leads to the web fallback.
            settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.tts")));
        } catch (ActivityNotFoundException e) {
            settingsFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts")));
        }
        // True marks the click as handled.
        return true;
    }
}

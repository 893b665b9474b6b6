/*
 * Handles a settings click by showing a FilterDialog that the user may cancel.
 */
package app.vocab.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;

/** OpenConfirmDialogListener shows a cancelable FilterDialog. */
public class OpenConfirmDialogListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;
    public OpenConfirmDialogListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogFragment df = new FilterDialog();
        Bundle args = new Bundle();
        // FilterDialog receives the "arg_cancelable" flag in its arguments, and this listener
        // always passes true.
        args.putBoolean("arg_cancelable", true);
        df.setArguments(args);
        FragmentManager fm = settingsFragment.getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(df, FilterDialog.TAG);
        // Committing with state loss allowed keeps the transaction from throwing if the activity
        // has already saved its state. Returning true reports the click as handled.
        ft.commitAllowingStateLoss();
        return true;
    }
}

/*
 * Opens the erase-progress dialog when a settings entry is clicked. The dialog's target is the
 * owning SettingsFragment with request code 9041, the same code that fragment's onActivityResult
 * uses to refresh its nickname, auth and sync entries.
 */
package app.vocab.ui;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.preference.Preference;

public class OpenDialogClickListener implements Preference.OnPreferenceClickListener {
    final public SettingsFragment owner;

    public OpenDialogClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogFragment newFragment = new EraseProgressDialog();
        newFragment.setTargetFragment(owner, 9041);
        FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
        transaction.add(newFragment, EraseProgressDialog.TAG);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, which a plain commit would reject.
        transaction.commitAllowingStateLoss();
        return true;
    }
}

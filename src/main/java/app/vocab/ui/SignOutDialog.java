/*
 * Shows a sign-out dialog. Its button signs out of Firebase when a user is present, then turns
 * sync off both in the default shared preferences and in VocabApplication.syncEnabled, shows a
 * toast and closes. VocabApplication.onCreate reads the stored flag at the next start, and the
 * running app reads the static flag, so both are set.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenlenix.vocab.R;
import com.google.firebase.auth.FirebaseAuth;

/** SignOutDialog implements a "sign-out" alert. */
public class SignOutDialog extends DialogFragment {
    public static final String TAG = SignOutDialog.class.getSimpleName();
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getActivity(), R.layout.df_authenticate_out, null);

        final Button signOutButton = dialogView.findViewById(R.id.bSignOut);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VocabApplication.logNoOp(TAG, "onClick", "Sign Out button clicked!");
                // signOut runs only when this field is non-null; the sync settings below are
                // cleared in either case.
                if (FirebaseAuth.getInstance().f != null) {
                    FirebaseAuth.getInstance().signOut();
                }
                String prefKey = getString(R.string.pref_key_sync);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext).edit();
                editor.putBoolean(prefKey, false);
                // apply writes in the background, so the file update may finish after the dialog
                // is gone.
                editor.apply();
                // Sync is turned off together with the sign-out.
                VocabApplication.syncEnabled = false;
                Toast.makeText(getActivity(), "Signed out", Toast.LENGTH_LONG).show();
                // dismissAllowingStateLoss keeps the dismiss from throwing if state was already
                // saved.
                SignOutDialog.this.dismissAllowingStateLoss();
            }
        });
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                VocabApplication.logNoOp(TAG, "onClick", "Clicked in Cancel!");
                // Cancel leaves sign-in and the sync settings untouched.
                SignOutDialog.this.dismiss();
            }
        };
        // Build and return.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Sign out")
                .setView(dialogView)
                .setNeutralButton(R.string.cancel, dismissListener)
                .create();
        return dialog;
    }
}

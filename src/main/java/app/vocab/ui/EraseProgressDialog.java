/*
 * Builds a confirmation dialog that wipes the user's learning progress. The info text depends on
 * whether sync was on when the dialog was created. The erase button follows a confirm checkbox.
 * Clicking it deletes the remote sync entry when sync is on at click time, then resets the local
 * WordRepository, shows a toast and dismisses. Cancel only dismisses.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlenix.vocab.R;
import com.google.firebase.database.DatabaseReference;

/** EraseProgressDialog implements an "erase-progress" alert. */
public class EraseProgressDialog extends DialogFragment {
    /**
     * Tag used when adding this fragment and in log messages.
     */
    public static final String TAG = EraseProgressDialog.class.getSimpleName();
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getActivity(), R.layout.df_erase_progress, null);

        // Info to the user depending on Sync mode.
        TextView infoView = dialogView.findViewById(R.id.tvInfo);
        // Read once here, so the text is not refreshed if sync changes while the dialog is open;
        // the click handler checks again.
        boolean syncEnabled = UserData.getInstance().isSyncEnabled();
        if (syncEnabled) {
            infoView.setText("Synchronization is ON. All the progress on this device as well as the sync data will be erased.");
        } else {
            infoView.setText("Synchronization is OFF. Only the progress on this device will be erased.");
        }
        // "Erase progress" enabled after confirmation.
        final Button eraseButton = dialogView.findViewById(R.id.bEraseProgress);
        CheckBox confirmCheckbox = (CheckBox) dialogView.findViewById(R.id.cbConfirm);
        // The erase button follows the checkbox: checking enables it and makes it clickable, and
        // unchecking turns both off again.
        confirmCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                eraseButton.setEnabled(checked);
                eraseButton.setClickable(checked);
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VocabApplication.logNoOp(TAG, "onClick", "Erase progress button clicked!");
                UserData userManager = UserData.getInstance();
                // Sync state is read again at click time, so the remote entry is only touched when
                // sync is on at that moment.
                if (userManager.isSyncEnabled()) {
                    // Erase the user's entry under "usync".
                    DatabaseReference syncRef = userManager.database.child("usync").child(userManager.getUid());
                    // The remote delete is asynchronous, and its result goes to SyncFailureHandler.
                    SyncFailureHandler listener = new SyncFailureHandler(userManager);
                    syncRef.a(null, c.c.b.m.x.d.a(syncRef.b, (Object) null), listener);
                }
                // The local reset runs in both cases and does not wait for the remote delete to
                // finish.
                WordRepository.getInstance().reset();
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_LONG).show();
                // dismissAllowingStateLoss keeps the dismiss from throwing if the activity has
                // already saved its state.
                EraseProgressDialog.this.dismissAllowingStateLoss();
            }
        });
        DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EraseProgressDialog.this.dismiss();
            }
        };
        // Build and return.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Erase progress")
                .setView(dialogView)
                .setNeutralButton(R.string.cancel, dismissListener)
                .create();
        return dialog;
    }
}

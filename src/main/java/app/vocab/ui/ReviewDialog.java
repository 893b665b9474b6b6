/*
 * Asks the user to review the app and records the choice in the int preference
 * "dsp_dialog_review_shown", which holds either a time in epoch seconds or Integer.MAX_VALUE.
 * Accepting opens the store page, "later" stores a time three weeks before now, and declining
 * stores the current time. Each choice then dismisses the dialog.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.fenlenix.vocab.R;

public class ReviewDialog extends DialogFragment {

    public static final String TAG = ReviewDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_review)
                .setMessage(R.string.dialog_review_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Tries the market URI first; if no installed app handles it, the
                                // web store page for this package is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        VocabApplication.getMarketUri()));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" +
                                                VocabApplication.appContext.getPackageName())));
                            }

                        // Integer.MAX_VALUE is the largest value the int preference can hold, and
                        // it is stored once the user has been sent to review.
                        VocabApplication.putIntPref("dsp_dialog_review_shown", Integer.MAX_VALUE);

                        dismissAllowingStateLoss();
                        Toast.makeText(getActivity(), R.string.thank_you, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNeutralButton(R.string.dialog_review_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // 86,400 seconds per day times 21 gives 1,814,400 seconds.
                        final long _21days = 86400 * 21;
                        // Both parts are cut to int seconds before subtracting, so the stored
                        // value is now minus 21 days, in epoch seconds.
                        int nextDate = (int) (System.currentTimeMillis() / 1000) - (int) _21days;
                        VocabApplication.putIntPref("dsp_dialog_review_shown", nextDate);

                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        VocabApplication.putIntPref("dsp_dialog_review_shown",
                                (int) (System.currentTimeMillis() / 1000));

                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }
}

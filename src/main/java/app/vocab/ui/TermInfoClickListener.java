/*
 * Handles the info button in an exercise by opening a ReportDialog for the last shown term.
 */
package app.vocab.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

/** Opens the ReportDialog for the last term, ignoring repeated clicks within 800 ms. */
public class TermInfoClickListener implements View.OnClickListener {
    public final ExerciseFragment fragment;

    public TermInfoClickListener(ExerciseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        long timeLast = this.fragment.timestamp;
        long timeNow = System.currentTimeMillis();
        // ResetProgressClickListener uses the same timestamp field, so any click within 800 ms of
        // either button's last click is dropped. The stamp moves forward even when the click is
        // dropped.
        this.fragment.timestamp = timeNow;
        if (timeNow - timeLast < 800) {
            VocabApplication.logNoOp(ExerciseFragment.TAG, "infoClick", "Ignored info/report click");
            return;
        }
        Word term = this.fragment.lastTerm;
        // With no last term nothing opens, though the click still counts toward the 800 ms window.
        if (term != null) {
            String id = term.key;
            DialogFragment df = new ReportDialog();
            Bundle args = new Bundle();
            // The dialog learns the term only through its key, passed under "arg_term_id".
            args.putString("arg_term_id", id);
            df.setArguments(args);
            FragmentManager fm = this.fragment.getActivity().getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(df, ReportDialog.TAG);
            ft.commitAllowingStateLoss();
        }
    }
}

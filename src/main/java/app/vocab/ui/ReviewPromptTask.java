/*
 * Shows the review prompt when run. It adds a new ReviewDialog to the activity's fragment manager
 * under the tag "review app" and commits with state loss allowed. Any exception is printed and
 * swallowed.
 */
package app.vocab.ui;

import android.app.FragmentTransaction;

import com.fenlenix.vocab.MainActivity;

public class ReviewPromptTask implements Runnable {
    public final MainActivity activity;

    public ReviewPromptTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ReviewDialog reviewer = new ReviewDialog();
            FragmentTransaction trans = activity.getFragmentManager().beginTransaction();
            trans.add(reviewer, "review app");
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state, where commit() would throw.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

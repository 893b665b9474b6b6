/*
 * Opens the review screen from the practice screen by asking the trainer host to swap in a new
 * ExerciseFragment.
 */
package app.vocab.ui;

import android.view.View;

/** Opens a new ExerciseFragment in the trainer, targeted back with request code 2011. */
public class OpenReviewClickListener implements View.OnClickListener {
    public final PracticeFragment trainer;

    public OpenReviewClickListener(PracticeFragment trainer) {
        this.trainer = trainer;
    }

    @Override
    public void onClick(View v) {
        TrainerFragment host = trainer.navigator;
        if (host == null) {
            // With no navigator the click ends in a NullPointerException, since throw null raises
            // one.
            throw null;
        }
        host.reviewFragment = new ExerciseFragment();
        // Request code 2011 is the one TrainerFragment.onActivityResult checks before it refreshes
        // the practice view.
        host.reviewFragment.setTargetFragment(host, 2011);
        host.replaceFragment(host.reviewFragment, true, ExerciseFragment.TAG);
    }
}

/*
 * Handles the reset button in an exercise. It drops the current word to level 0, adjusts the
 * session's level count, records a skip and moves to the next word.
 */
package app.vocab.ui;

import android.view.View;

/** Resets the level of the current word, ignoring repeated clicks within 800 ms. */
public class ResetProgressClickListener implements View.OnClickListener {
    public final ExerciseFragment fragment;

    public ResetProgressClickListener(ExerciseFragment e) {
        this.fragment = e;
    }

    @Override
    public void onClick(View view) {
        long timeLast = this.fragment.timestamp;
        long timeNow = System.currentTimeMillis();
        // The stamp is updated before the check, and TermInfoClickListener uses the same field. So
        // clicks at 0, 500 and 1000 ms are all ignored after the first, and a reset right after an
        // info click is ignored too.
        this.fragment.timestamp = timeNow;
        if (timeNow - timeLast < 800) {
            VocabApplication.logNoOp(ExerciseFragment.TAG, "resetClick", "Ignored edit/reset click");
            return;
        }
        Word w = fragment.termBag.getCurrentWord();
        int oldStage = w.getIntervalLevel();
        w.setLevel(0);
        int newStage = w.getIntervalLevel();
        // levelsUp takes the change in interval level; for example, going from level 3 to 0 lowers
        // it by 3.
        fragment.levelsUp += newStage - oldStage;
        fragment.progress.recordSkip();
        fragment.advance();
    }
}

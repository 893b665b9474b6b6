/*
 * Serves both stage arrows: step -1 here, +1 through StageUpClickListener. Each click adds the
 * step to the browser's stageFilter, updates both arrows, recolors the stage label and repopulates
 * the list.
 */
package app.vocab.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** Steps the browser one stage down (StageUpClickListener: up) within 0..9; the arrow hides at the end. */
public class StageDownClickListener implements View.OnClickListener {
    public final BrowserFragment fragment;
    public final ImageButton button;
    public final ImageButton otherButton;
    public final TextView stageLabel;
    /**
     * Added to stageFilter on each click.
     */
    public final int step;

    public StageDownClickListener(BrowserFragment fragment, ImageButton downButton, ImageButton upButton, TextView stageLabel) {
        this(fragment, downButton, upButton, stageLabel, -1);
    }

    StageDownClickListener(BrowserFragment fragment, ImageButton button, ImageButton otherButton, TextView stageLabel, int step) {
        this.fragment = fragment;
        this.button = button;
        this.otherButton = otherButton;
        this.stageLabel = stageLabel;
        this.step = step;
    }

    @Override
    public void onClick(View v) {
        int stage = fragment.stageFilter + step;
        // A click that would leave 0..9 changes nothing.
        if (stage < 0 || stage > 9) return;
        fragment.stageFilter = stage;
        // Hides this arrow when one more step would leave the range: stepping down to 0 gives -1,
        // so the down arrow hides.
        button.setVisibility(stage + step >= 0 && stage + step <= 9 ? View.VISIBLE : View.INVISIBLE);
        // After any move, the opposite direction is possible again.
        otherButton.setVisibility(View.VISIBLE);
        stageLabel.setBackgroundColor(Word.ReviewState.colorForLevel(stage));
        fragment.populateList();
    }
}

package app.vocab.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** Steps the browser one stage down; the arrow hides at stage 0. */
public class StageDownClickListener implements View.OnClickListener {
    public final BrowserFragment fragment;
    public final ImageButton downButton;
    public final ImageButton upButton;
    public final TextView stageLabel;

    public StageDownClickListener(BrowserFragment fragment, ImageButton downButton, ImageButton upButton, TextView stageLabel) {
        this.fragment = fragment;
        this.downButton = downButton;
        this.upButton = upButton;
        this.stageLabel = stageLabel;
    }

    @Override
    public void onClick(View v) {
        if (fragment.stageFilter <= 0) return;
        fragment.stageFilter = fragment.stageFilter - 1;
        downButton.setVisibility(fragment.stageFilter > 0 ? View.VISIBLE : View.INVISIBLE);
        upButton.setVisibility(View.VISIBLE);
        stageLabel.setBackgroundColor(Word.ReviewState.colorForLevel(fragment.stageFilter));
        fragment.populateList();
    }
}

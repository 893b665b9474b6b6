package app.vocab.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/** Steps the browser one stage up; the arrow hides at stage 9. */
public class StageUpClickListener implements View.OnClickListener {
    public final BrowserFragment fragment;
    public final ImageButton upButton;
    public final ImageButton downButton;
    public final TextView stageLabel;

    public StageUpClickListener(BrowserFragment fragment, ImageButton upButton, ImageButton downButton, TextView stageLabel) {
        this.fragment = fragment;
        this.upButton = upButton;
        this.downButton = downButton;
        this.stageLabel = stageLabel;
    }

    @Override
    public void onClick(View v) {
        if (fragment.stageFilter >= 9) return;
        fragment.stageFilter = fragment.stageFilter + 1;
        upButton.setVisibility(fragment.stageFilter < 9 ? View.VISIBLE : View.INVISIBLE);
        downButton.setVisibility(View.VISIBLE);
        stageLabel.setBackgroundColor(Word.ReviewState.colorForLevel(fragment.stageFilter));
        fragment.populateList();
    }
}

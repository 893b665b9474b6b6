/*
 * Reuses the down listener with step +1, passing the up arrow as the one to hide at stage 9 and
 * the down arrow as the other.
 */
package app.vocab.ui;

import android.widget.ImageButton;
import android.widget.TextView;

/** Steps the browser one stage up; the arrow hides at stage 9. */
public class StageUpClickListener extends StageDownClickListener {
    public StageUpClickListener(BrowserFragment fragment, ImageButton upButton, ImageButton downButton, TextView stageLabel) {
        super(fragment, upButton, downButton, stageLabel, 1);
    }
}

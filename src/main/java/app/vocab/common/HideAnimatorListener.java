/*
 * Makes the fast scroller's handle invisible when its hide animation ends, keeping the handle's
 * space in the layout.
 */
package app.vocab.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.fenlenix.aux.FastScroller;

/** Hides the scroller's handle once its hide animation ends. */
public class HideAnimatorListener extends AnimatorListenerAdapter {
    public final FastScroller fastScroller;

    public HideAnimatorListener(FastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Animator also calls onAnimationEnd after a cancel, so a cancelled hide still hides the
        // handle.
        fastScroller.handleView.setVisibility(View.INVISIBLE);
    }
}

/*
 * Fast-scroll control for a RecyclerView that works in both directions over one scale,
 * trackHeight, taken from onSizeChanged. Touch down or move cancels any pending or running hide,
 * pops the handle in if it is hidden, and scrolls the list to the item at the same fraction of the
 * track as the touch. Release posts the delayed hide unless handleAlwaysVisible is set. Scrolling
 * the list, through ScrollListener, moves the bubble and handle to the matching fraction and, when
 * a sectionProvider is set, writes the first letter of the first visible item into the handle.
 */
package com.fenlenix.aux;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vocab.common.HideAnimatorListener;
import com.fenlenix.vocab.R;
import app.vocab.common.SectionProvider;
import app.vocab.ui.OwnerBinding;
import app.vocab.ui.Word;

public class FastScroller extends LinearLayout {
    public static final String TAG = FastScroller.class.getSimpleName();
    /**
     * Found by initView in the inflated layout and moved by setPosition.
     */
    public View bubbleView;
    /**
     * Latest hide animation, null until the first hide; kept so a new touch can cancel it mid-run.
     */
    public AnimatorSet handleAnimator;
    /**
     * Also cast to TextView in ScrollListener, so the handle in the layout must be a TextView when
     * a sectionProvider is set.
     */
    public View handleView;
    public boolean handleAlwaysVisible;
    public RecyclerView recyclerView;
    public SectionProvider sectionProvider;
    public final HideHandleTask hideTask;
    /**
     * Height in pixels from onSizeChanged, zero before the first layout; both scroll directions
     * map through it.
     */
    public int trackHeight;
    public final ScrollListener scrollListener;

    /**
     * Each instance makes one hide task and one scroll listener up front, because removeCallbacks
     * and addOnScrollListener need the same objects that were posted or registered.
     */
    public FastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.hideTask = new HideHandleTask();
        this.scrollListener = new FastScroller.ScrollListener();
        this.handleAnimator = null;
        this.initView(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hideTask = new HideHandleTask();
        this.scrollListener = new FastScroller.ScrollListener();
        this.handleAnimator = null;
        this.initView(context);
    }

    /**
     * Shrinks and fades the handle toward its bottom-right corner over 100 ms, since the pivot is
     * set to its full width and height. The set is stored in handleAnimator before it starts so
     * onTouchEvent can cancel it.
     */
    public static void hideHandle(final FastScroller fastScroller) {
        fastScroller.handleAnimator = new AnimatorSet();
        fastScroller.handleView.setPivotX((float)fastScroller.handleView.getWidth());
        fastScroller.handleView.setPivotY((float)fastScroller.handleView.getHeight());
        android.animation.ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(fastScroller.handleView, "scaleX", new float[]{1.0F, 0.0F}).setDuration(100L);
        android.animation.ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(fastScroller.handleView, "scaleY", new float[]{1.0F, 0.0F}).setDuration(100L);
        android.animation.ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(fastScroller.handleView, "alpha", new float[]{1.0F, 0.0F}).setDuration(100L);
        fastScroller.handleAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        fastScroller.handleAnimator.addListener(new HideAnimatorListener(fastScroller));
        fastScroller.handleAnimator.start();
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for the y-to-position and position-to-y conversions.
        this.trackHeight = h;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Down and move drag, up schedules the hide, and anything else goes to the superclass.
        if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(!this.handleAlwaysVisible) {
                    // Posts the shared hideTask one second after release, so the next touch down
                    // can remove it before it runs.
                    this.getHandler().postDelayed(this.hideTask, 1000L);
                }
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            if(this.handleAnimator != null) {
                // Stops a hide that is still animating so it does not finish while the user drags.
                this.handleAnimator.cancel();
            }
            // Drops a hide posted by an earlier release, which would otherwise fire mid-drag.
            this.getHandler().removeCallbacks(this.hideTask);
            // Only a hidden handle gets the show animation, which uses the same pivot and 100 ms as
            // the hide.
            if(this.handleView.getVisibility() == View.INVISIBLE) {
                AnimatorSet showAnimator = new AnimatorSet();
                this.handleView.setPivotX((float)this.handleView.getWidth());
                this.handleView.setPivotY((float)this.handleView.getHeight());
                this.handleView.setVisibility(View.VISIBLE);
                android.animation.ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.handleView, "scaleX", new float[]{0.0F, 1.0F}).setDuration(100L);
                android.animation.ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.handleView, "scaleY", new float[]{0.0F, 1.0F}).setDuration(100L);
                android.animation.ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.handleView, "alpha", new float[]{0.0F, 1.0F}).setDuration(100L);
                showAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                showAnimator.start();
            }

            // The touch y is relative to this view, so its top edge maps to the first item.
            this.setRecyclerViewPosition(event.getY());
            return true;
        }
    }

    /**
     * Maps y to an adapter position by its fraction of trackHeight. Example: trackHeight 1000, y
     * 250 and 40 items give 0.25 × 40 = 10; y 1000 gives 40, clamped to 39; a negative y clamps to
     * 0, and a zero trackHeight yields 0.
     */
    private void setRecyclerViewPosition(float y) {
        if(this.recyclerView != null) {
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            int target = this.clamp(0, itemCount - 1, (int)((this.trackHeight > 0 ? y / (float)this.trackHeight : 0.0F) * (float)itemCount));
            this.recyclerView.scrollToPosition(target);
        }
    }

    public void setHandleAlwaysVisible(boolean handleAlwaysVisible) {
        this.handleAlwaysVisible = handleAlwaysVisible;
    }

    /**
     * Until this is called, recyclerView is null and drags do not scroll anything.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this.scrollListener);
    }

    public final void initView(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Children are not clipped, so a bubble or handle drawn past this layout's bounds stays
        // visible.
        this.setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.fastscroller, this);
        this.bubbleView = this.findViewById(R.id.fastscroller_bubble);
        this.handleView = this.findViewById(R.id.fastscroller_handle);
    }

    /**
     * max is applied last, so if max is below min the result is max; for example clamp(0, 39, 45)
     * is 39.
     */
    public final int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    /**
     * Static entry the scroll listener uses to reach the private setPosition.
     */
    public static void applyPosition(FastScroller fastScroller, float y) {
        fastScroller.setPosition(y);
    }

    /**
     * Places the top of the bubble and of the handle each at the same fraction of its own travel,
     * trackHeight minus its height. Example: trackHeight 1000, bubble height 100 and y 500 give
     * proportion 0.5 and a bubble top of 450.
     */
    private void setPosition(float y) {
        float proportion = y / (float)this.trackHeight;
        int bubbleHeight = this.bubbleView.getHeight();
        View bubble = this.bubbleView;
        int height = this.trackHeight;
        bubble.setY((float)this.clamp(0, height - bubbleHeight, (int)(((float)(height - bubbleHeight)) * proportion)));
        int handleHeight = this.handleView.getHeight();
        View handle = this.handleView;
        height = this.trackHeight;
        handle.setY((float)this.clamp(0, height - handleHeight, (int)(((float)(height - handleHeight)) * proportion)));
    }

    /**
     * Runnable form of hideHandle so it can be posted with a delay and later removed by identity.
     */
    public class HideHandleTask implements Runnable {
        @Override
        public void run() {
            hideHandle(FastScroller.this);
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            String sectionText = "";
            // Position of the first laid-out child, or -1 if it has no view holder.
            RecyclerView.ViewHolder firstHolder = FastScroller.this.recyclerView.getChildViewHolder(FastScroller.this.recyclerView.getChildAt(0));
            int firstPosition = firstHolder != null?firstHolder.getAdapterPosition():-1;
            int childCount = FastScroller.this.recyclerView.getChildCount();
            int lastPosition = firstPosition + childCount - 1;
            int itemCount = FastScroller.this.recyclerView.getAdapter().getItemCount();
            // The top of the list maps to 0, the bottom to the last item, otherwise to the middle
            // visible child. Example: first 10, 6 children and 40 items give last 15 and position
            // 13, so y is 13/40 of trackHeight, 325 for a 1000 px track.
            int position = firstPosition == 0?0:(lastPosition == itemCount - 1?itemCount - 1:childCount / 2 + firstPosition);
            FastScroller.applyPosition(FastScroller.this, ((float)position / (float)itemCount) * (float)FastScroller.this.trackHeight);
            if(FastScroller.this.sectionProvider != null) {
                // The letter comes from the first visible item, not the middle one used for
                // positioning, and the adapter is reached through the OwnerBinding cast of
                // sectionProvider; a null item leaves the text empty.
                Word word = ((OwnerBinding)FastScroller.this.sectionProvider).owner.adapter.getItem(firstPosition);
                if(word != null) {
                    sectionText = word.text.substring(0, 1);
                }

                ((TextView)FastScroller.this.handleView).setText(sectionText);
            }
        }

        public ScrollListener() {
            super();
        }
    }
}

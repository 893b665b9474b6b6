/*
 * Horizontal scroll view for a list row that snaps on release either open, scrolled by twice
 * itemWidth, or back to closed, with snapState recording which; move and up events are also passed
 * on to innerView.
 */
package com.fenlenix.aux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class RecyclerViewItemHsv extends HorizontalScrollView implements View.OnTouchListener {
    public static final String TAG = RecyclerViewItemHsv.class.getSimpleName();
    public View innerView;
    public static float itemWidth;
    public static Float cachedWidth;
    // 5 = closed, 6 = scrolled open
    public int snapState = 5;

    public RecyclerViewItemHsv(Context context) {
        super(context);
    }

    public RecyclerViewItemHsv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            this.innerView.dispatchTouchEvent(event);
        }else if(event.getAction() == MotionEvent.ACTION_UP) {
            int scrollX = this.getScrollX();
            // && binds first: a closed row opens past half of itemWidth, an open row stays open
            // only past 1.5 times it. With itemWidth 100, a closed row opens beyond 50 px and an
            // open row dragged back to 150 px closes.
            if(this.snapState == 5 && ((float)scrollX) > itemWidth * 0.5f || ((float)scrollX) > itemWidth * 1.5f) {
                this.smoothScrollTo(Math.round(itemWidth * 2), 0);
                this.snapState = 6;
            }else {
                this.smoothScrollTo(0, 0);
                this.snapState = 5;
            }

            this.innerView.dispatchTouchEvent(event);
            return true;
        }

        return false;
    }
}

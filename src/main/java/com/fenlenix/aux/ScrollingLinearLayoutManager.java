package com.fenlenix.aux;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    /**
     * context, orientation and reverseLayout are passed on. totalItemCount is not used.
     */
    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int totalItemCount) {
        super(context, orientation, reverseLayout);
    }
}

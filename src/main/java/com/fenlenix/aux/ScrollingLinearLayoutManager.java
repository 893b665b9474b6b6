package com.fenlenix.aux;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    /**
     * Only orientation and reverseLayout are passed on. context and totalItemCount are not used.
     */
    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int totalItemCount) {
        super(orientation, reverseLayout);
    }
}

package androidx.recyclerview.widget;

import android.content.Context;

/** Stand-in for the list layout manager; the stand-in RecyclerView stacks its items top to bottom, the only arrangement callers ask for. */
public class LinearLayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /**
     * Ignores both flags the library honors.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}

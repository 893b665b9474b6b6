package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the support list view, written from its callers: it makes and binds one view
 * holder per adapter item (at the first measure after setAdapter or a change the adapter announces),
 * stacks the item views top to bottom, keeps those in view as its children (the first visible row
 * first) and scrolls them vertically, telling scroll listeners.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    public static final int UNDEFINED_DURATION = Integer.MIN_VALUE;

    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private int contentHeight;
    private int pendingPosition = NO_POSITION;
    private boolean stale;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tells the lists showing an adapter that its data changed. */
    public static class AdapterDataObservable {
        private final ArrayList<RecyclerView> lists = new ArrayList<>();

        public void notifyChanged() {
            for (RecyclerView list : new ArrayList<>(lists)) {
                list.bindAll();
            }
        }
    }

    public abstract static class Adapter {
        private final AdapterDataObservable observable = new AdapterDataObservable();

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    /** View holder: the item view and the position it is bound to. */
    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getAdapterPosition() {
            // Keeps the last bound position after notifyDataSetChanged, where the library returns
            // NO_POSITION until the next layout.
            return position;
        }
    }

    /** Told after each scroll. */
    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** The holder of an item view of this list, or null. */
    public ViewHolder getChildViewHolder(View child) {
        // A view that is not a child gives null here, while the library throws
        // IllegalArgumentException for a view with another parent.
        if (child == null || child.getParent() != this) {
            return null;
        }
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    /** A new layout manager starts again at the top, as the items are always stacked top to bottom. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
        scrollTo(0, 0);
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observable.lists.remove(this);
        }
        if (this.adapter != adapter) {
            removeAllViews();
            holders.clear();
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observable.lists.add(this);
        }
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Every item is measured anyway, so a fixed size changes nothing here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Scrolls the item to the top at the next layout; a position outside the list is ignored. */
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /** Scrolls at once; the duration and interpolator are not used. */
    public void smoothScrollBy(int dx, int dy, Interpolator interpolator, int duration) {
        scrollTo(0, getScrollY() + dy);
    }

    private void bindAll() {
        stale = true;
        requestLayout();
    }

    private void bind() {
        stale = false;
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            removeViewInLayout(holders.remove(holders.size() - 1).itemView);
        }
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                // Always view type 0, as this stub has no getItemViewType; the library passes the
                // adapter's type for the position.
                holders.add(adapter.onCreateViewHolder(this, 0));
            }
            ViewHolder holder = holders.get(i);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
    }

    private void attachVisible() {
        int at = 0;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            boolean shown = child.getBottom() > getScrollY() && child.getTop() < getScrollY() + getHeight();
            if (shown && child.getParent() == null) {
                addViewInLayout(child, at, child.getLayoutParams(), true);
            } else if (!shown && child.getParent() == this) {
                removeViewInLayout(child);
            }
            at += shown ? 1 : 0;
        }
        invalidate();
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public void scrollTo(int x, int y) {
        // The library's scrollTo only logs a warning and does not move; here it scrolls, held
        // between 0 and maxScroll().
        super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        attachVisible();
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            // Only sent when the scroll offset moves; the library also calls onScrolled with 0, 0
            // after a layout changes the visible items.
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (stale) {
            bind();
        }
        contentHeight = 0;
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            measureChildWithMargins(child, widthMeasureSpec, 0, unspecified, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            contentHeight += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childTop = getPaddingTop();
        for (ViewHolder holder : holders) {
            View child = holder.itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            childTop += lp.topMargin;
            int childLeft = getPaddingLeft() + lp.leftMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            childTop += child.getMeasuredHeight() + lp.bottomMargin;
        }
        if (pendingPosition >= 0 && pendingPosition < holders.size()) {
            scrollTo(0, holders.get(pendingPosition).itemView.getTop() - getPaddingTop());
        } else {
            scrollTo(0, getScrollY());
        }
        pendingPosition = NO_POSITION;
        attachVisible();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof MarginLayoutParams;
    }
}

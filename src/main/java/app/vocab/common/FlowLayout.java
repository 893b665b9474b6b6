/*
 * A ViewGroup that measures nothing itself: onLayout places each child at the x and y in its
 * LayoutParams, at its measured size, so a subclass's onMeasure must measure every child and fill
 * those coordinates first. The check and generate methods make every child carry this LayoutParams
 * type, which onLayout casts without checking. initAttributes sets the default spacing for
 * children whose spacing is -1.
 */
package app.vocab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.vocab.util.StringUtils;

/**
 * A ViewGroup that places each child at the x, y of its LayoutParams; subclasses work out those
 * positions in onMeasure.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Both defaults stay 0 until initAttributes runs, because no constructor calls it.
     */
    public int defaultHorizontalSpacing;
    public int defaultVerticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Children without their own spacing keep 4 dp apart. */
    public void initAttributes(Context context, AttributeSet attrs) {
        // One pixel value is used for both directions.
        defaultHorizontalSpacing = (int) StringUtils.dpToPx(context, 4.0f);
        defaultVerticalSpacing = defaultHorizontalSpacing;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // l and t are not added, so x and y are relative to this layout's own top-left corner.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false for a child being added, the framework converts its params
        // through generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied, so x and y start at 0 and both spacings at -1.
        return new LayoutParams(p);
    }

    /**
     * x and y are filled during measuring and read by onLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;
        /** -1 takes the layout's default spacing. */
        public int horizontalSpacing = -1;
        public int verticalSpacing = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

package com.fenlenix.aux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.vocab.common.FlowLayout;
import app.vocab.util.StringUtils;

import java.util.ArrayList;

/**
 * Flow layout that wraps children into rows, evens out row lengths, then puts each row's free
 * space around its items, or between them when spaceBetween is set.
 */
public class FlowLayoutSpaced extends FlowLayout {
    public static final String TAG = FlowLayoutSpaced.class.getSimpleName();
    public boolean spaceBetween = false;
    public int orientation = 0;
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;
    public ArrayList<ArrayList<Integer>> rows = new ArrayList();

    public FlowLayoutSpaced(Context context) {
        super(context);
        this.initAttributes(context, null);
    }

    public FlowLayoutSpaced(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public FlowLayoutSpaced(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    /**
     * Runs at most 9 passes and changes rows and sums in place. It returns the same sums array it
     * was given.
     */
    public final int[] balanceRows(ArrayList<ArrayList<Integer>> rows, int previous, int current, int next, int targetWidth, int[] sums) {
        /*   previous - index of previous
         *   current - index of current
         *   next - index of next
         *   sums - sums of the lengths of each row
         *   rows - the rows array
         */

        ArrayList<Integer> currentRow = rows.get(current);
        ArrayList<Integer> nextRow = rows.get(next);

        for(int i = 0; i < 9; ++i) {
            int lastWidth = currentRow.get(currentRow.size() - 1).intValue();
            int currentDiff = Math.abs(sums[next] - sums[current]);  // Current difference between the rows
            int doubleWidth = lastWidth * 2;
            // This is |(next + w) - (current - w)|. Example: current 300, next 100, last item 80
            // gives a current difference of 200 and a moved difference of |160 - 200| = 40, so the
            // item moves down.
            int movedDiff = Math.abs(doubleWidth + (sums[next] - sums[current])); // Difference after moving the last item down

            if(movedDiff < currentDiff && sums[next] < targetWidth) {   // Moving the item reduces the difference
                nextRow.add(0, currentRow.remove(currentRow.size() - 1));
                sums[next] += lastWidth;
                sums[current] -= lastWidth;
            }else {
                // Stop when there is no previous row, the previous row is not longer than the
                // current one, or the current row is not longer than the next.
                if(previous < 0 || sums[previous] <= sums[current] || sums[current] <= sums[next]) {
                    return sums;
                }

                ArrayList<Integer> previousRow = rows.get(previous);
                int previousLastWidth = previousRow.get(previousRow.size() - 1).intValue();
                // If the pulled item would not fit, nothing changes and the loop repeats the same
                // checks until its 9 passes end.
                if(sums[current] + previousLastWidth < targetWidth) {
                    // Move the last item of the previous row to the current row
                    lastWidth = previousRow.remove(previousRow.size() - 1).intValue();
                    currentRow.add(0, lastWidth);
                    sums[previous] -= lastWidth;
                    sums[current] += lastWidth;
                }
            }
        }

        return sums;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
            A FlowLayout consists of rows and the items with a width and a height.
            The items are added to a row until the row width exceeds the max width,
            then a new row is started. Afterwards the rows are balanced: items are
            moved from the end of a row to the start of the next one when that
            reduces the difference between them, and from the previous row to the
            current one when the previous row is longer.
            If there is only one row, balancing is not performed.
         */
        int maxLineLength;


        // The available size without the horizontal padding
        int targetWidth = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
        int targetHeight = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingBottom() - this.getPaddingTop();

        // The measure modes
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        if(this.orientation == 0) {
            maxLineLength = targetWidth;
        }else {
            maxLineLength = targetHeight;
        }

        int childCount = this.getChildCount();
        // Hold the size of the child + its horizontal spacing
        int[] sizes = new int[childCount];
        // Hold the running total of the sizes up to each child
        int[] sums = new int[childCount];
        int currentWidth = 0;
        int selfMeasuredWidth;

        int index;
        int childWidthMode;
        int horizontalSpacing;
        int verticalSpacing;

        for(index = 0; index < childCount; ++index) {
            View view = this.getChildAt(index);
            if(view.getVisibility() != View.GONE) {
                // An exact parent size becomes AT_MOST, so children measure to their content within
                // the limit.
                if(modeWidth == MeasureSpec.EXACTLY) {
                    childWidthMode = MeasureSpec.AT_MOST;
                }else {
                    childWidthMode = modeWidth;
                }

                // horizontalSpacing briefly holds the child height mode here.
                if(modeHeight == MeasureSpec.EXACTLY) {
                    horizontalSpacing = MeasureSpec.AT_MOST;
                }else {
                    horizontalSpacing = modeHeight;
                }

                view.measure(MeasureSpec.makeMeasureSpec(targetWidth, childWidthMode),
                        MeasureSpec.makeMeasureSpec(targetHeight, horizontalSpacing));
                LayoutParams childLayoutParams = (LayoutParams)view.getLayoutParams();
                // A child spacing of -1 means the layout default spacing is used.
                if(childLayoutParams.horizontalSpacing != -1) {
                    horizontalSpacing = 1;
                }else {
                    horizontalSpacing = 0;
                }

                if(horizontalSpacing != 0) {
                    horizontalSpacing = childLayoutParams.horizontalSpacing;
                }else {
                    horizontalSpacing = this.defaultHorizontalSpacing;
                }
                if(childLayoutParams.verticalSpacing != -1) {
                    verticalSpacing = 1;
                }else {
                    verticalSpacing = 0;
                }

                if(verticalSpacing != 0) {
                    verticalSpacing = childLayoutParams.verticalSpacing;
                }else {
                    verticalSpacing = this.defaultVerticalSpacing;
                }

                // sizes include each child's own spacing. sums is the running total over all
                // children.
                sizes[index] = selfMeasuredWidth = view.getMeasuredWidth() + horizontalSpacing;
                sums[index] = currentWidth += selfMeasuredWidth;
                // After the loop, this.horizontalSpacing holds the last visible child's spacing.
                // Later it subtracts one trailing spacing from row lengths.
                this.horizontalSpacing = horizontalSpacing;
                this.verticalSpacing = verticalSpacing;
            }else {
                // A gone child takes no room, so the running total stays as it is.
                sums[index] = currentWidth;
            }
        }

        currentWidth = 0;
        int[] rowIndices = new int[childCount];

        int currentIndex = 0;

        for(index = 0; index < childCount; ++index) {
            if(sums[index] - this.horizontalSpacing - currentIndex > maxLineLength) {
                rowIndices[index] = ++currentWidth;
                if(index > 0) {
                    currentIndex = sums[index - 1];
                }else {
                    currentIndex = 0;
                }
            }else {
                rowIndices[index] = currentWidth;
            }
        }

        int[] rowSums;   // Sum of the item sizes of each row
        if(childCount > 0) {
            // Row count is the last row index + 1. With no children there is a single slot.
            rowSums = new int[rowIndices[childCount - 1] + 1];
        }else {
            rowSums = new int[1];
        }

        this.rows.clear();

        for(index = 0; index < childCount; ++index) {
            horizontalSpacing = sizes[index];
            verticalSpacing = rowIndices[index];
            // rowIndices never decreases, so rows are appended in order.
            if(verticalSpacing >= this.rows.size()) {
                this.rows.add(new ArrayList());
                rowSums[verticalSpacing] = 0;
            }

            this.rows.get(verticalSpacing).add(horizontalSpacing);
            rowSums[verticalSpacing] += horizontalSpacing;
        }

        // Two rows are balanced once. With three or more, each triple is balanced from the bottom
        // up. A single row is left as is.
        if(this.rows.size() == 2) {
            this.balanceRows(this.rows, -1, 0, 1, maxLineLength, rowSums);
        } else {
            index = this.rows.size() - 1;
            while(index > 1) {
                this.balanceRows(this.rows, index - 2, index - 1, index, maxLineLength, rowSums);
                --index;
            }
        }

        boolean spaceBetween = this.spaceBetween;   // If the free space is put between the items instead of around them
        int measuredHeight = 0;
        int measuredWidth = 0;
        int rowTotalVerticalHeight = 0; // Hold the maximum vertical height (measured height + vertical spacing) of the row
        int rowItemsMeasuredHeight = 0; // Hold the maximum measured height of the row
        int currentTop = 0;   // Hold the top offset of the current row

        currentIndex = 0;

        for(int rowIndex = 0; rowIndex < this.rows.size(); ++rowIndex) {
            ArrayList<Integer> row = this.rows.get(rowIndex);
            // Every row is expected to hold at least one item.
            StringUtils.checkArgument(row.size() > 0);

            int freeSpace = maxLineLength - (rowSums[rowIndex] - this.horizontalSpacing);
            rowTotalVerticalHeight = 0;
            rowItemsMeasuredHeight = 0;
            int itemSpacing = row.size() > 1 ? freeSpace / (row.size() - 1) : 0;

            int nextLeft;   // Hold the left offset after the previous item
            if(spaceBetween) {
                nextLeft = 0;
            }else {
                // Centred rows start after half the free space.
                nextLeft = freeSpace / 2;
            }

            for(int column = 0; column < row.size(); ++column) {
                // Children are read in index order. Balancing only moves items across the ends of
                // adjacent rows, so that order is kept.
                View childView = this.getChildAt(currentIndex++);
                if(childView.getVisibility() != View.GONE) {
                    LayoutParams childLayoutParams = (LayoutParams)childView.getLayoutParams();
                    int childMeasuredHeight = childView.getMeasuredHeight();
                    int gap;
                    if(column != 0 && spaceBetween) {
                        gap = itemSpacing;
                    }else {
                        gap = 0;
                    }

                    int leftOffset = nextLeft + gap;   // Left spacing for the current column
                    childLayoutParams.x = leftOffset + this.getPaddingLeft();
                    childLayoutParams.y = currentTop + this.getPaddingTop();
                    rowItemsMeasuredHeight = Math.max(rowItemsMeasuredHeight, childMeasuredHeight);
                    rowTotalVerticalHeight = Math.max(rowTotalVerticalHeight, childMeasuredHeight + this.verticalSpacing);
                    nextLeft = leftOffset + row.get(column).intValue();
                    measuredWidth = Math.max(measuredWidth, nextLeft);
                }
            }

            // Each row advances by its own tallest item. The last row's vertical spacing is not
            // counted.
            measuredHeight = currentTop + rowItemsMeasuredHeight;
            currentTop += rowTotalVerticalHeight;
        }

        // A non-zero orientation swaps the measured width and height.
        if(this.orientation == 0) {
            this.setMeasuredDimension(ViewGroup.resolveSize(measuredWidth, widthMeasureSpec),
                    ViewGroup.resolveSize(measuredHeight, heightMeasureSpec));
        } else {
            this.setMeasuredDimension(ViewGroup.resolveSize(measuredHeight, widthMeasureSpec),
                    ViewGroup.resolveSize(measuredWidth, heightMeasureSpec));
        }
    }
}

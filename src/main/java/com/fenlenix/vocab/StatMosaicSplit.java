/*
 * Draws a grid of coloured square cells split into an upper and a lower half with a vertical gap
 * between them, and reports a tap on a cell as a click. onMeasure picks the cell size and the row
 * and column counts from the space left after the gap. onDraw hides the surplus grid cells in a
 * random band near the middle and maps each remaining cell to its order among the visible cells in
 * cellMap. onTouchEvent and cellIndexAt use the same geometry to turn a touch into a grid index,
 * and a click carries the visible index in the view's tag. When enabled is false, this view does
 * none of its own measuring, drawing or touch handling.
 */
package com.fenlenix.vocab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class StatMosaicSplit extends AppCompatImageView {

    public static Paint fillPaint, linePaint;
    public int totalHeight;
    /**
     * Grid index of the cell held by the current touch, or -1 when there is none; onDraw marks
     * this cell with a shaded overlay.
     */
    public int pressedIndex = -1;
    public int measuredWidth;
    /**
     * gridHeight is the measured height minus gap, which is the space the rows share; gap is the
     * vertical space in pixels between the two halves.
     */
    public int gridHeight, gap;
    public float cellSize;
    /**
     * For each grid index in row-major order, this holds the cell's position among the visible
     * cells, or -1 if the cell is hidden; a click passes this value through setTag.
     */
    public ArrayList<Integer> cellMap;
    public int rows, columns;
    /**
     * Cell colours in key order; the size of this map sets how many cells stay visible, and onDraw
     * hands out its values one per visible cell.
     */
    public TreeMap<String, Integer> colorMap;
    /**
     * Grid indexes left blank, so that rows times columns minus the size of this set matches the
     * size of colorMap.
     */
    public TreeSet<Integer> hiddenCells;
    /**
     * Grid size that hiddenCells was last built for; a change forces a new random choice.
     */
    public int cellCount;
    public static float density;
    public static int borderColor, cursorColor;
    public static RectF tmpRect;
    public static final String TAG = StatMosaicSplit.class.getSimpleName();
    /**
     * Gate for measuring, drawing and touch handling; when it is false, onDraw draws nothing and
     * onMeasure defers to the superclass.
     */
    public boolean enabled;

    public StatMosaicSplit(Context context) {
        super(context);
    }

    public StatMosaicSplit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
    }

    public StatMosaicSplit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
    }

    private void setAttrs(AttributeSet attrs) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!enabled)
            return;
        if (colorMap.size() < 3) {
            return;
        }

        // cellMap depends on rows, columns and hiddenCells, so it is rebuilt in this block, after
        // hiddenCells when needed.
        if (measuredWidth != getMeasuredWidth() || gridHeight != getMeasuredHeight()) {
            measuredWidth = getMeasuredWidth();
            gridHeight = getMeasuredHeight() - gap;
            // Cells beyond the colour count are hidden; for example, 12 rows of 9 cells and 100
            // colours leave 8 cells to hide.
            int maxHiddenCells = rows * columns - colorMap.size();
            // The earlier random choice is kept while the grid size and the hidden count still
            // match, so redraws don't reshuffle which cells are blank.
            if (cellCount != rows * columns || hiddenCells.size() != (rows * columns - colorMap.size())) {
                hiddenCells.clear();
                // An empty grid can't be laid out, so it is logged and nothing is drawn.
                if (rows * columns <= 0) {
                    VocabApplication.logNoOp(TAG, "mM: " + rows + ", mN: " + columns, "sms");
                    return;
                }

                // Rounds up to whole rows: 8 hidden cells over 9 columns give 7 / 9 + 1 = 1 row,
                // while 10 hidden cells would give 2 rows.
                int nHiddenRows = (maxHiddenCells - 1) / columns + 1;
                ArrayList<Integer> indexes = new ArrayList<>();

                for (int i = 0; i < nHiddenRows * columns; i++)
                    indexes.add(i);

                Collections.shuffle(indexes);

                // Places the band near the middle row: with 12 rows, 9 columns and one hidden row,
                // the offset is (6 - 0) * 9 = 54, so the blanks fall among cells 54 to 62.
                int offset = (rows / 2 - (nHiddenRows / 2)) * columns;
                int iter = 0;

                // The candidates are distinct, so each add grows the set by one, and the loop
                // takes the first maxHiddenCells shuffled positions.
                while (hiddenCells.size() < maxHiddenCells) {
                    hiddenCells.add(indexes.get(iter) + offset);
                    iter++;
                }

                cellCount = rows * columns;
            }

            cellMap.clear();
            cellMap.ensureCapacity(rows * columns);

            int index = 0;

            // Visible cells are numbered in row-major order, skipping hidden ones: with cell 55
            // hidden, cells 54, 56 and 57 map to 54, 55 and 56.
            for (int i = 0; i < rows * columns; i++)
                if (hiddenCells.contains(i))
                    cellMap.add(-1);
                else cellMap.add(index++);
        }


        // The grid is centred horizontally, and targetY is the margin above the first row; cells
        // wider than 20 pixels are inset by one pixel, so the border colour shows between
        // neighbours.
        float leftX = (measuredWidth - cellSize * columns) / 2;
        float targetY = (gridHeight  - cellSize * rows) / 2;
        float offset = cellSize > 20 ? 1 : 0;
        float paddingOffset = offset * 2;

        // The iterator advances once per visible cell, so the colours land on the visible cells in
        // key order.
        Iterator<Integer> it = colorMap.values().iterator();

        // This is the last index of the upper half, and later cells move down by gap. With 12 rows
        // of 9 it is 107 / 2 = 53; with 5 rows of 4 it is 19 / 2 + 4 / 2 = 11, so the middle row
        // of an odd count stays above the gap.
        int dividerIndex = (rows * columns - 1) / 2 + rows % 2 * columns / 2;

        // Paints the border colour behind the top margin and the upper rows, then behind the lower
        // rows and the bottom margin, leaving the gap strip unpainted.
        tmpRect.set(0, 0, measuredWidth, targetY + cellSize * ((rows + 1) / 2));
        fillPaint.setColor(borderColor);
        canvas.drawRect(tmpRect, fillPaint);
        tmpRect.set(0, gridHeight + gap - targetY - cellSize * (rows / 2), measuredWidth, gridHeight + gap);
        fillPaint.setColor(borderColor);
        canvas.drawRect(tmpRect, fillPaint);

        for (int i = 0; i < rows * columns; i++) {
            if (cellMap.get(i) == -1)
                continue;

            float startX = leftX + (i % columns) * cellSize;
            float startY = targetY + (i / columns) * cellSize + (i > dividerIndex ? gap : 0);

            if (it.hasNext()) {
                int color = it.next();


                // Cells holding either of the first two level colours are not filled, so the
                // border colour shows through them.
                if (color != Word.ReviewState.levelColors[1] && color != Word.ReviewState.levelColors[0]) {
                    tmpRect.set(startX + offset, startY + offset, startX + cellSize - offset, startY + cellSize - offset);
                    fillPaint.setColor(color);
                    canvas.drawRect(tmpRect, fillPaint);
                }
            }

            // The pressed cell gets a translucent dark overlay, cursor-coloured top and left
            // edges, and border-coloured right and bottom edges.
            if (i == pressedIndex) {
                tmpRect.set(startX + offset, startY + offset, startX + cellSize - offset, startY + cellSize - offset);
                fillPaint.setColor(0x30000000);
                canvas.drawRect(tmpRect, fillPaint);
                linePaint.setColor(cursorColor);
                canvas.drawLine(startX + paddingOffset, startY + paddingOffset, startX + cellSize - paddingOffset, startY + paddingOffset, linePaint);
                canvas.drawLine(startX + paddingOffset, startY + paddingOffset, startX + paddingOffset, startY + cellSize - paddingOffset, linePaint);
                linePaint.setColor(borderColor);
                canvas.drawLine(startX + cellSize - paddingOffset, startY + paddingOffset, startX + cellSize - paddingOffset, startY + cellSize - paddingOffset, linePaint);
                canvas.drawLine(startX + paddingOffset, startY + cellSize - paddingOffset, startX + cellSize - paddingOffset, startY + cellSize - paddingOffset, linePaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (enabled) {
            int width1 = MeasureSpec.getSize(widthMeasureSpec);
            int height1 = MeasureSpec.getSize(heightMeasureSpec);

            // This fallback gap stands if the dimension lookup throws; a successful lookup
            // replaces it with that dimension plus 24 density units.
            gap = (int) (128 * density);

            try {
                gap = (int) (getResources().getDimension(R.dimen.double_finger_size) + 24 * density);
            } catch (Exception e) {
            }

            int height = height1 - gap;
            int n = colorMap.size();
            // The starting cell edge is the side of a square whose area is the grid space divided
            // among the colours; the product is divided as integers, and an empty map counts as
            // one colour so there is no division by zero.
            float cell = (float) Math.sqrt((width1 * height) / (n == 0 ? 1 : n));
            int q = 0;
            int nrows = (int) (height / cell);
            int ncolumns = (int) (width1 / cell);

            // Shrinks the cell by 1% until the whole rows and columns hold every colour, at most
            // 100 times. With 1080 by 1500 pixels and 100 colours, the start is about 127.3
            // pixels, giving 11 by 8 = 88 cells; six shrinks reach about 119.8 pixels, giving 12
            // by 9 = 108 cells.
            while (q < 100 && nrows * ncolumns < colorMap.size()) {
                q++;
                cell = cell * 0.99f;
                nrows = (int) (height / cell);
                ncolumns = (int) (width1 / cell);
            }

            cellSize = cell;
            rows = nrows;
            columns = ncolumns;
            totalHeight = height1;

            // A tall grid with an odd row count gets one more row, paid for with one cell height
            // taken from the gap, so the grid height that onDraw derives grows by the same amount.
            if (rows > 20 && rows % 2 == 1) {
                rows += 1;
                gap -= cell;
            }

            // Claims exactly the given width and height, whatever the spec modes were.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height1, MeasureSpec.EXACTLY));
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (enabled) {
            if (!cellMap.isEmpty()) {
                // Only ACTION_DOWN returns true, which lets the view receive the rest of the
                // gesture; it returns true even when the press lands on a hidden cell or in the
                // gap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int touchedIndex = cellIndexAt(event);

                        if (touchedIndex != -1 && cellMap.get(touchedIndex) != -1) {
                            this.pressedIndex = touchedIndex;
                            invalidate();
                        }
                        handled = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressedIndex = -1;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        int index = cellIndexAt(event);
                        // valid tile, that matches last down cursor
                        if (index != -1 && index == pressedIndex) {
                            pressedIndex = -1;

                            // The click reports the visible index, not the grid index, through the
                            // tag, so a click listener reads it with getTag.
                            setTag(cellMap.get(index));
                            performClick();
                        }
                        // The pressed mark is cleared on every up, whether or not the up made a
                        // click.
                        pressedIndex = -1;
                        invalidate();
                        break;
                }
            }
        }

        return handled;
    }

    /**
     * Maps a touch to a row-major grid index, or to -1 for the gap and for points outside the
     * grid's sides. It uses the same centring and half split as onDraw, so the two methods must
     * change together.
     */
    public int cellIndexAt(MotionEvent event) {
        float leftX = (measuredWidth - cellSize * columns) / 2;
        float targetY = (gridHeight  - cellSize * rows) / 2;
        // The gap starts below the upper half of the rows, the middle one of an odd count
        // included, as onDraw places them.
        float gapTop = targetY + cellSize * ((rows + 1) / 2);

        if (event.getY() > gapTop && event.getY() < gapTop + gap)
            return -1;

        // cells in the lower half are shifted down by the gap
        float top = event.getY() > gapTop ? targetY + gap : targetY;

        int col = (int) ((event.getX() - leftX) / cellSize);
        int row = (int) ((event.getY() - top) / cellSize);
        int cellIndex = row * columns + col;
        // A touch in the margin beside the grid hits no cell.
        if (event.getX() < leftX || col >= columns || cellIndex < 0 || cellIndex >= columns * rows)
            return -1;
        return cellIndex;
    }
}

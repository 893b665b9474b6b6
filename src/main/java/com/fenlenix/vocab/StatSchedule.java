/*
 * Draws a review schedule chart. Words in review are counted into day buckets by their next review
 * time, and each bucket is shown as a stack of small blocks. The twelve middle buckets form a row
 * of bars over coloured backgrounds, with ticks and labels for three days ago, now and in five
 * days. The first and last buckets, which hold the older and farther-ahead overflow, are stacked
 * in side columns over arrows. Paints, colours and shared rectangles are static, set up once in
 * initPaints and reused by onDraw and drawBlocks. Each draw renders into a fresh bitmap and copies
 * it into the view's canvas.
 */
package com.fenlenix.vocab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;
import app.vocab.ui.UserData;
import app.vocab.ui.WordRepository;
import app.vocab.util.StringUtils;

import java.util.Arrays;

public class StatSchedule extends AppCompatImageView {

    public StatSchedule(Context context) {
        super(context);
        initPaints();
    }

    public StatSchedule(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
        initPaints();
    }

    public StatSchedule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
        initPaints();
    }

    private void setAttrs(AttributeSet attrs) {
    }

    /**
     * These are shared by every instance and built by the first initPaints call; the drawing
     * methods change their colours and widths as they go, so each step sets what it needs before
     * use.
     */
    public static Paint fillPaint, strokePaint, textPaint, boldTextPaint, iconPaint;
    public static float baseUnit;
    public static int pastColor, pastArrowColor, todayColor, futureColor, futureArrowColor, labelColor, mutedColor, lineColor;
    public static RectF barRect, segmentRect;
    public static Rect bounds;
    public static final String TAG = StatSchedule.class.getSimpleName();

    /**
     * Runs only while fillPaint is still null, so the colours come from the resources of the first
     * view built.
     */
    public final void initPaints() {
        if (fillPaint == null) {
            baseUnit = VocabApplication.dpToPxScale;

            pastColor = getResources().getColor(R.color.red_1);
            pastArrowColor = getResources().getColor(R.color.red_2);
            todayColor = getResources().getColor(R.color.green_1);
            futureArrowColor = getResources().getColor(R.color.green_2);
            labelColor = 0x18000000;
            mutedColor = getResources().getColor(R.color.transparent_gray_8);
            futureColor = getResources().getColor(R.color.yellow_1);
            lineColor = getResources().getColor(R.color.yellow_6);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(baseUnit);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_xxs));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Copies the settings of textPaint, then takes a larger size, the label colour and a
            // bold face.
            boldTextPaint = new Paint(textPaint);
            boldTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
            boldTextPaint.setColor(labelColor);
            boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            barRect = new RectF();
            segmentRect = new RectF();
            iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconPaint.setAlpha(128);
            bounds = new Rect();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int totalWidth = getMeasuredWidth();
        int totalHeight = getMeasuredHeight();

        // Leaves 2% of the height free at the top and the bottom; the frame bitmap covers only the
        // part between.
        bounds.set(0, (int) (totalHeight * 0.02f), totalWidth, (int) (totalHeight - totalHeight * 0.02f));

        int frameWidth = bounds.width();
        int frameHeight = bounds.height();
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(bitmap);

        int[] counts;
        // When debugLogging is set, fixed sample counts replace the repository data.
        if (VocabApplication.debugLogging) {
            counts = new int[] {25, 4, 0, 6, 0 ,7, 8, 7, 14, 24, 8, 1, 4, 73};

            for (int i = 0; i < 14; i++) {
                counts[i] = Math.max(0, counts[i] + ((i < 5) ? StringUtils.random.nextInt(1) : StringUtils.random.nextInt(1))); // randoms
            }
        } else {
            WordRepository wr = WordRepository.getInstance();
            counts = new int[14];
            int currentServerTime = UserData.getInstance().getServerTime();

            for (Word word : wr.allWords.values()) {
                if (!word.isInReview())
                    continue;

                // Shifting by five days puts a word due now in bucket 5. A word due in 2 days
                // gives (2 + 5) days / 1 day = 7, which is bucket 7. A word due more than 4 days
                // ago truncates to 0 or below and ends in bucket 0.
                int days = (word.review.getNextReviewTime() - currentServerTime + 5 * 24 * 60 * 60) / (60 * 60 * 24);

                // Words due 27 or more days ahead are left out; those due from 8 up to 27 days
                // ahead land in the last bucket.
                if (days > 31)
                    continue;

                counts[Math.max(0, Math.min(days, 13))]++;
            }
        }

        // Buckets 1 to 12 become the middle bars, while bucket 0 and bucket 13 go to the side
        // columns.
        int[] midCounts = Arrays.copyOfRange(counts, 1, counts.length - 1);

        int pastCount = counts[0];
        int futureCount = counts[counts.length - 1];
        int midBars = midCounts.length;
        // Horizontal layout in fractions of the frame width: a 2% outer margin, a 9% side column,
        // and the chart between 13% and 87%, split into twelve equal slots of barGap. The now line
        // sits four slots in.
        float margin = frameWidth * 0.02f;
        float sideMargin = frameWidth * 0.09f;
        float colBottom = frameHeight * 0.8333333f;
        float arrowRight = margin + sideMargin;
        float chartLeft = arrowRight + margin;
        float chartRight = frameWidth - chartLeft;
        float barGap = (frameWidth - chartLeft * 2) * (1f / midBars);
        float nowBarWidth = barGap * 4;
        float nowLabelX = chartLeft + nowBarWidth;
        // The axis sits at five sixths of the frame height, and the coloured background starts 8%
        // of the way down to it.
        float colTop = colBottom * 0.08f;

        // The past colour fills the area left of the now line and the today colour the area right
        // of it; the future colour is drawn last over the two slots just before the line, covering
        // the past colour there.
        barRect.set(chartLeft, colTop, nowLabelX, colBottom);
        fillPaint.setColor(pastColor);
        frameCanvas.drawRect(barRect, fillPaint);
        barRect.set(nowLabelX, colTop, chartRight, colBottom);
        fillPaint.setColor(todayColor);
        frameCanvas.drawRect(barRect, fillPaint);
        barRect.set(nowLabelX - 2 * barGap, colTop, nowLabelX, colBottom);
        fillPaint.setColor(futureColor);
        frameCanvas.drawRect(barRect, fillPaint);

        strokePaint.setColor(lineColor);
        frameCanvas.drawLine(nowLabelX, colTop, nowLabelX, colBottom, strokePaint);

        strokePaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_xxs));
        textPaint.setTypeface(Typeface.DEFAULT);
        strokePaint.setStrokeWidth(baseUnit);
        frameCanvas.drawLine(chartLeft, colBottom, chartRight, colBottom, strokePaint);

        // Thirteen ticks bound the twelve slots; ticks 1, 4 and 9 are thicker and longer because
        // the three labels below sit on them.
        for (int i = 0; i < midBars + 1; i++) {
            float markX = chartLeft + i * barGap;
            float markY = colBottom;
            float markLen;

            if (i == 1 || i == 4 || i == 9) {
                strokePaint.setStrokeWidth(baseUnit * 2);
                markLen = baseUnit * 5;
            } else {
                strokePaint.setStrokeWidth(baseUnit);
                markLen = baseUnit * 3;
            }

            frameCanvas.drawLine(markX, markY - baseUnit, markX, markY + markLen, strokePaint);
        }

        // Each middle bar takes 66% of its slot, centred, and its blocks stack up from four units
        // above the axis.
        float barWidth = barGap * 0.66f;
        float blocksBottom = colBottom - baseUnit * 4;
        float textMarginTop = getResources().getDimension(R.dimen.text_size_xs) * 1.1f;
        float textBaseline = colBottom + textMarginTop;

        int midBlocksPerRow = 3;
        int sideBlocksPerRow = 5;

        fillPaint.setColor(mutedColor);

        // Bar j shows bucket j + 1, so bucket 5, the words due now, is centred at 4.5 slots, just
        // right of the now line.
        for (int j = 0; j < midBars; j++) {
            float segmentCenter = chartLeft + barGap * (j + 0.5f);
            float segmentLeft = segmentCenter - barWidth / 2;
            segmentRect.set(segmentLeft, colTop, segmentLeft + barWidth, blocksBottom);
            drawBlocks(frameCanvas, segmentRect, midCounts[j], midBlocksPerRow);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(mutedColor);
        frameCanvas.drawText(getResources().getString(R.string.stat_3_days_ago).toUpperCase(), chartLeft + 1 * barGap, textBaseline, textPaint);
        frameCanvas.drawText(getResources().getString(R.string.stat_now).toUpperCase(), nowLabelX, textBaseline, textPaint);
        frameCanvas.drawText(getResources().getString(R.string.stat_in_5_days).toUpperCase(), chartLeft + 9 * barGap, textBaseline, textPaint);

        // The side columns run from the outer margin to arrowRight on the left, mirrored on the
        // right, with the arrow characters on the label baseline below them.
        barRect.set(margin, colTop, arrowRight, colBottom);
        fillPaint.setColor(pastArrowColor);
        frameCanvas.drawRect(barRect, fillPaint);
        barRect.set(frameWidth - arrowRight, colTop, frameWidth - margin, colBottom);
        fillPaint.setColor(futureArrowColor);
        frameCanvas.drawRect(barRect, fillPaint);

        // These axis stubs use the stroke width left by the last tick, which is the thin one.
        frameCanvas.drawLine(margin, colBottom, arrowRight, colBottom, strokePaint);
        frameCanvas.drawLine(frameWidth - margin, colBottom, frameWidth - arrowRight, colBottom, strokePaint);

        float arrowX = margin + sideMargin / 2;
        float rightArrowX = frameWidth - arrowX;

        frameCanvas.drawText("<", arrowX, textBaseline, textPaint);
        frameCanvas.drawText(">", rightArrowX, textBaseline, textPaint);

        // The side stacks are 72% as wide as a side column, centred on the arrow, with five blocks
        // to a row.
        float counterWidth = sideMargin * 0.72f;
        float counterLeft = arrowX - counterWidth / 2;

        fillPaint.setColor(mutedColor);
        segmentRect.set(counterLeft, colTop, counterLeft + counterWidth, blocksBottom);
        drawBlocks(frameCanvas, segmentRect, pastCount, sideBlocksPerRow);
        segmentRect.set(rightArrowX - counterWidth / 2, colTop, rightArrowX + counterWidth / 2, blocksBottom);
        drawBlocks(frameCanvas, segmentRect, futureCount, sideBlocksPerRow);
        // Both icons are decoded on every draw and drawn a third of the way down to the axis,
        // centred on tick 1 and on tick 8.
        Bitmap pendingBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_pending);
        float shiftLeft = pendingBitmap.getWidth() / 2;
        frameCanvas.drawBitmap(pendingBitmap, chartLeft + 1 * barGap - shiftLeft, colBottom / 3, iconPaint);
        Bitmap incomingBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icd_incoming);
        shiftLeft = incomingBitmap.getWidth() / 2;
        frameCanvas.drawBitmap(incomingBitmap, nowLabelX + nowBarWidth - shiftLeft, colBottom / 3, iconPaint);

        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The given height is ignored: the view is the smaller of 240 baseUnit and 23% of the
        // screen height, at the full given width.
        height = (int) Math.min(240f * baseUnit, VocabApplication.screenHeight * 0.23f);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Fills segmentRect from the bottom up with square blocks, targetRowCount to a row, each inset
     * by 0.75 units per side; the block edge is the rect's width divided by that count. It stops
     * when cellCount blocks are drawn or when the whole rows that fit are full, so 7 blocks at 3
     * per row give rows of 3, 3 and 1. It draws with the caller's fillPaint colour and overwrites
     * the shared barRect.
     */
    public final void drawBlocks(Canvas canvas, RectF segmentRect, int cellCount, int targetRowCount) {
        float cellWidth = segmentRect.width() / targetRowCount;
        float cellGap = 0.75f * baseUnit;
        float cellHeight = cellWidth;
        // cap is the number of whole rows that fit times the blocks per row; since it is a
        // multiple of the row length, the check after each row stops exactly when the rect is
        // full.
        int cap = (int) (segmentRect.height() / cellHeight) * targetRowCount;
        int total = 0;

        for (int j = 0; j < cellCount; j++) {
            int i = 0;

            for (; i < targetRowCount && total < cellCount; i++, total++) {
                barRect.set(segmentRect.left + i * cellWidth + cellGap,
                        segmentRect.bottom - (j + 1) * cellHeight + cellGap,
                        segmentRect.left + (i + 1) * cellWidth - cellGap,
                        segmentRect.bottom - j * cellHeight - cellGap);
                canvas.drawRect(barRect, fillPaint);
            }

            if (total >= cellCount || total >= cap)
                break;
        }
    }
}

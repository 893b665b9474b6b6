/*
 * Horizontal strip of square cells, one per word in a TermBag, each filled with that word's level
 * colour. An answer mark is drawn on top: a dot when correct, a cross when wrong, nothing when
 * unanswered or skipped. setAnswerSource must be called before measure or draw, because both read
 * the answers array. recordAnswer and recordSkip fill cells in order, while startScroll slides the
 * strip left one cell per call, queueing calls that arrive during an animation. Sizes and paints
 * are static and shared by every instance, created by the first one constructed.
 */
package com.fenlenix.vocab;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.vocab.util.TermBag;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;

public class StatMatchProgress extends AppCompatImageView {
    public static final String TAG = StatMatchProgress.class.getSimpleName();

    public static Paint fillPaint;
    public static Paint strokePaint;
    public static float strokeWidth;
    /**
     * Device pixels per dp. The stroke is 2 units and each cell 30 units wide, e.g. a scale of 2
     * gives 60 px cells.
     */
    public static float baseUnit;
    public static float cellWidth;
    public static int correctColor;
    public static int incorrectColor;
    public TermBag<Word> answerSource;
    public static RectF cellRect;
    /**
     * Scrolls requested but not yet finished. Only the first starts an animation, and the listener
     * chains the rest.
     */
    public int pendingAnimations;
    public int measuredWidth;
    public int measuredHeight;
    /**
     * One entry per word: 0 means unanswered, 1 correct, -1 wrong, -2 skipped.
     */
    public int[] answers;
    public int currentIndex;


    public StatMatchProgress(Context context) {
        super(context);

        initPaints();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sized exactly to fit, whatever the parent offers. Example: 10 answers with 60 px cells
        // give a 600 × 60 view.
        this.measuredWidth = (int) (answers.length * cellWidth);
        this.measuredHeight = (int) cellWidth;

        super.onMeasure(MeasureSpec.makeMeasureSpec(this.measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * A null answer still moves to the next cell but leaves it unmarked. Past the last cell, the
     * failing store throws before the index increments, so the error is logged and currentIndex
     * stays at the array length.
     */
    public synchronized void recordAnswer(Boolean correct) {
        try {
            answers[currentIndex] = correct == null ? 0 : (correct ? 1 : -1);
            currentIndex++;
        } catch (ArrayIndexOutOfBoundsException e) {
            VocabApplication.logError(TAG, "update, mCurrentIx: " + currentIndex + ", mAnswers.length: "
                    + answers.length, e);
        }

        invalidate();
    }

    public Animator.AnimatorListener scrollListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animator) {
            // Runs on the main thread after each one-cell step. Each scroll is played in full, one
            // after another, rather than merged into one.
            pendingAnimations--;
            if (pendingAnimations > 0) {
                // scroll on by one cell while more scrolls are queued
                animate().translationXBy(-cellWidth).setListener(this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Runs from every constructor, but the fillPaint null check means only the first view computes
     * the sizes and colours.
     */
    public final void initPaints() {

        if (StatMatchProgress.fillPaint == null) {
            StatMatchProgress.baseUnit = VocabApplication.dpToPxScale;
            StatMatchProgress.strokeWidth = 2 * baseUnit;
            StatMatchProgress.cellWidth = 30 * baseUnit;

            StatMatchProgress.incorrectColor = getResources().getColor(R.color.red);
            StatMatchProgress.correctColor = getResources().getColor(R.color.green);

            StatMatchProgress.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            StatMatchProgress.fillPaint.setStyle(Paint.Style.FILL);
            StatMatchProgress.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            StatMatchProgress.strokePaint.setStyle(Paint.Style.STROKE);
            StatMatchProgress.strokePaint.setColor(getResources().getColor(R.color.background_holo_light));
            StatMatchProgress.strokePaint.setStrokeWidth(strokeWidth);

            StatMatchProgress.cellRect = new RectF();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int cells = answers.length;
        float padding = cellWidth / 2;
        // Each square is 0.7 of a cell wide, centred in its cell. Example: with 60 px cells,
        // padding 30 and radius 21 put cell 2 at x 99–141 and y 9–51.
        float radius = cellWidth * 3.5f / 10;
        for (int i = 0; i < cells; i++) {

            // answerSource must hold at least as many words as answers, since each index is read
            // here.
            fillPaint.setColor(answerSource.words.get(i).getLevelColor());
            cellRect.set(i * cellWidth + padding - radius, padding - radius, i * cellWidth + padding + radius, padding + radius);

            canvas.drawRect(cellRect, fillPaint);
            canvas.drawRect(cellRect, strokePaint);

            // draw answers: a dot for correct, a cross for wrong
            if ((answers[i] == 1) || (answers[i] == -1)) {
                StatMatchProgress.fillPaint.setColor(answers[i] == 1 ? correctColor : incorrectColor);

                if (answers[i] == 1) {
                    // The correct-answer dot has a radius of 1/8 of a cell, e.g. 7.5 px with 60 px
                    // cells.
                    float ansRadius = cellWidth / 8;
                    canvas.drawCircle(i * cellWidth + padding, padding, ansRadius, fillPaint);
                    canvas.drawCircle(i * cellWidth + padding, padding, ansRadius, StatMatchProgress.strokePaint);

                } else {
                    // The cross reaches 1/7 of a cell from the centre on each axis.
                    float ansRadius = cellWidth / 7;
                    // The background-coloured outline goes first, so the cross stays on top of it.
                    canvas.drawLine(i * cellWidth + padding - ansRadius, padding - ansRadius, i * cellWidth + padding + ansRadius, padding + ansRadius, StatMatchProgress.strokePaint);
                    canvas.drawLine(i * cellWidth + padding - ansRadius, padding + ansRadius, i * cellWidth + padding + ansRadius, padding - ansRadius, StatMatchProgress.strokePaint);
                    canvas.drawLine(i * cellWidth + padding - ansRadius, padding - ansRadius, i * cellWidth + padding + ansRadius, padding + ansRadius, fillPaint);
                    canvas.drawLine(i * cellWidth + padding - ansRadius, padding + ansRadius, i * cellWidth + padding + ansRadius, padding - ansRadius, fillPaint);

                }
            }
        }
    }

    public StatMatchProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);

        initPaints();
    }

    private void setAttrs(AttributeSet attrs) {
    }

    /**
     * Resets all answers and the index for a new set. The translation is set outright, not added
     * (the old value is multiplied by 0). Example: 5 cells of 60 px give 150 - 30 = 120, which
     * puts the first cell's centre where the view's centre was. Each startScroll then brings the
     * next cell to that spot.
     */
    public synchronized void setAnswerSource(TermBag<Word> source) {
        answerSource = source;
        int size = source.size();

        answers = new int[size];
        currentIndex = 0;
        float trans = getTranslationX();
        trans *= 0;
        trans += cellWidth * size / 2 - cellWidth / 2;
        setTranslationX(trans);
    }

    /**
     * Skipped cells get the -2 code, which onDraw leaves unmarked. Overflow is logged the same way
     * as in recordAnswer.
     */
    public synchronized void recordSkip() {
        try {
            answers[currentIndex] = -2;
            currentIndex++;
        } catch (ArrayIndexOutOfBoundsException e) {
            VocabApplication.logError(TAG, "disable, mCurrentIx: " + currentIndex + ", mAnswers.length: "
                    + answers.length, e);
        }

        invalidate();
    }

    /**
     * If no scroll is running it starts one. Otherwise the call only raises the count, and the end
     * listener runs the extra steps.
     */
    public synchronized void startScroll() {
        if (pendingAnimations == 0) {
            animate().translationXBy(-cellWidth).setListener(scrollListener);
        }
        pendingAnimations++;
    }

    public StatMatchProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);

        initPaints();
    }
}

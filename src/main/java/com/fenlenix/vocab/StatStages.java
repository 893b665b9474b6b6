/*
 * A custom image view that draws ten stage rows and turns a tap into navigation. Its paints, base
 * unit, rectangle and labels are static: the first instance builds them and every later one reuses
 * them. onMeasure fixes the height to ten rows. onDraw counts the repository's words by review
 * level and paints each row. onTouchEvent maps the position where the finger lifts to a stage and
 * asks MainActivity to show the browser at that stage.
 */
package com.fenlenix.vocab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.vocab.ui.BrowserFragment;
import app.vocab.ui.VocabApplication;
import app.vocab.ui.Word;
import app.vocab.ui.WordRepository;

/**
 * One row per stage 0..9: the stage colour, its label and how many shown words are at that stage.
 * A tap on a row opens the browser at that stage.
 */
public class StatStages extends AppCompatImageView {

    public StatStages(Context context) {
        super(context);
        initPaints();
    }

    public StatStages(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StatStages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /** Built once from resources; VocabApplication.applyLanguage clears it. */
    public static String[] stageLabels;
    public static Paint fillPaint, textPaint;
    public static float baseUnit;
    public static RectF cellRect;
    public static final String TAG = StatStages.class.getSimpleName();

    public final void initPaints() {
        // Only the first instance builds the shared paints; later ones reuse them, along with the
        // baseUnit read at that time.
        if (fillPaint == null) {
            baseUnit = VocabApplication.dpToPxScale;
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
            textPaint.setColor(getResources().getColor(R.color.transparent_gray_8));
            cellRect = new RectF();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Ten rows of 28 dp.
        int height = (int) (10 * 28 * baseUnit);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (stageLabels == null) {
            stageLabels = getResources().getStringArray(R.array.stage_labels);
        }
        int[] counts = new int[10];
        // The counts are rebuilt on every draw, and every word's level must lie in 0..9 to index
        // the array.
        for (Word word : WordRepository.getInstance().getWords().values()) {
            counts[word.review.level]++;
        }

        float rowHeight = getMeasuredHeight() / 10f;
        float gap = 4 * baseUnit;
        // Centres the text baseline in the row. ascent is negative, so with a rowHeight of 84, an
        // ascent of -30 and a descent of 8, the baseline sits at (84+30-8)/2 = 53.
        float textY = (rowHeight - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < 10; i++) {
            float top = i * rowHeight;
            // A square colour swatch at the left, inset by gap on every side; the label starts one
            // gap to its right.
            cellRect.set(gap, top + gap, rowHeight - gap, top + rowHeight - gap);
            fillPaint.setColor(Word.ReviewState.colorForLevel(i));
            canvas.drawRect(cellRect, fillPaint);
            // The paint is shared, so its alignment is set before each drawText rather than
            // assumed.
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(stageLabels[i], rowHeight + gap, top + textY, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(counts[i]), getMeasuredWidth() - gap, top + textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Finds the row from where the finger lifts: on an 840 px view, y 300 gives 3000/840 =
            // 3. The clamp keeps lifts above or below the view on rows 0 and 9.
            int stage = Math.max(0, Math.min(9, (int) (event.getY() * 10 / getMeasuredHeight())));
            ((MainActivity) getContext()).replaceFragment(
                    BrowserFragment.newInstance(stage, null), true, BrowserFragment.TAG);
        }
        // Consuming every event, ACTION_DOWN included, is what lets the ACTION_UP reach this view.
        return true;
    }
}

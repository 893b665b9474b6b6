/*
 * Draws a thin vertical rank meter of 18 stacked segments, filled from the bottom up through index
 * rank, and nothing at all while rank is -1. onMeasure fixes the bar at 8 dp wide and the
 * requested height, onDraw slices that height into segments, and setData stores a new rank and
 * requests a redraw through postInvalidate, which can be called off the UI thread. Paints and
 * density are static and shared by every instance.
 */
package com.fenlenix.aux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenlenix.vocab.R;
import app.vocab.util.StringUtils;

public class StatRankBar extends ImageView {
    public static final String TAG = StatRankBar.class.getSimpleName();
    public static Paint trackPaint = null;
    public static Paint fillPaint = null;
    public int barWidth;
    public int barHeight;
    public int rank = -1;
    public static float density;

    public StatRankBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    public StatRankBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    public StatRankBar(Context context) {
        super(context);
        this.initPaints();
    }

    /**
     * The null check means only the first instance builds the shared paints, so colors and density
     * come from that first context's resources.
     */
    public final void initPaints() {
        if(StatRankBar.fillPaint == null) {
            StatRankBar.density = StringUtils.dpToPx(this.getContext(), 1.0F);
            StatRankBar.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            StatRankBar.fillPaint.setStyle(Paint.Style.FILL);
            StatRankBar.fillPaint.setColor(this.getResources().getColor(R.color.blue_6));
            StatRankBar.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            StatRankBar.trackPaint.setStyle(Paint.Style.FILL);
            StatRankBar.trackPaint.setColor(this.getResources().getColor(R.color.gray_4));
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int segmentCount = 18;
        int leftOffset = (this.getMeasuredWidth() - this.barWidth) / 2;
        int topOffset = (this.getMeasuredHeight() - this.barHeight) / 2;
        canvas.translate((float)leftOffset, (float)topOffset);
        // Each segment step is barHeight / 18 pixels, the lower rounded-up half drawn and the rest
        // left as a gap. Example: barHeight 180 gives step 10 and offsetY 5, so segment 0 spans y
        // 175 to 180 and segment 1 spans 165 to 170.
        int yStepPadded = this.barHeight / segmentCount;
        int offsetY = (int)Math.ceil(yStepPadded / 2.0);

        if(this.rank != -1) {
            int yStart = this.barHeight;

            for(int rankIndex = 0; rankIndex < segmentCount; ++rankIndex) {
                int yCurrent = yStart - rankIndex * yStepPadded;
                canvas.drawRect(0.0F, (float)(yCurrent - offsetY), (float)this.barWidth, (float)yCurrent, StatRankBar.trackPaint);
                // Every segment is first drawn in the track color, and those at or below rank are
                // painted over in the fill color; rank 3 fills four segments, and 17 or more fills
                // all.
                if(this.rank >= rankIndex) {
                    canvas.drawRect(0.0F, (float)(yCurrent - offsetY), (float)this.barWidth, (float)yCurrent, StatRankBar.fillPaint);
                }
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only an explicit layout height (not match_parent or wrap_content) overrides the spec
        int paramsHeight = this.getLayoutParams().height;
        if(paramsHeight > 0) {
            height = paramsHeight;
        }

        // The bar is always 8 dp wide. Both sizes are passed as EXACTLY, so the width spec is
        // ignored.
        this.barWidth = (int)(8.0F * StatRankBar.density);
        this.barHeight = height;
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.barWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.barHeight, MeasureSpec.EXACTLY));
    }

    public synchronized void setData(int rank) {
        this.rank = rank;
        this.postInvalidate();
    }
}

// Stand-in for DilatingDotsProgressBar (com.zl.reik.dilatingdotsprogressbar), which no registry
// serves: a row of three dots that grow and shrink one after the other while the view is shown.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MILLIS = 1200;
    private static final float MAX_SCALE = 1.5f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 4 * getResources().getDisplayMetrics().density;
        dotPaint.setColor(Color.GRAY);
    }

    public void showNow() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideNow() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a square cell that holds it at its largest.
        int cell = (int) Math.ceil(2 * dotRadius * MAX_SCALE);
        setMeasuredDimension(resolveSize(cell * DOT_COUNT + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(cell + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = 2 * dotRadius * MAX_SCALE;
        float left = (getWidth() - cell * DOT_COUNT) / 2;
        float centerY = getHeight() / 2f;
        float phase = (SystemClock.uptimeMillis() % CYCLE_MILLIS) / (float) CYCLE_MILLIS;
        for (int dot = 0; dot < DOT_COUNT; dot++) {
            // Each dot peaks a third of a cycle after the one before it.
            double angle = 2 * Math.PI * (phase - dot / (float) DOT_COUNT);
            float scale = 1 + (MAX_SCALE - 1) * (float) (1 + Math.cos(angle)) / 2;
            canvas.drawCircle(left + cell * (dot + 0.5f), centerY, dotRadius * scale, dotPaint);
        }
        // Draw the next frame while the dots are shown.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

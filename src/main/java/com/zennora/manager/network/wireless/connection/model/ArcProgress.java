/*
 * Draws a gauge whose grey track and blue fill share one arc; the setters store a value and
 * request a redraw, and onDraw paints everything from the fields each time, reusing one Paint
 * whose style it resets on every draw.
 */
package com.zennora.manager.network.wireless.connection.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennora.manager.network.wireless.connection.uitl.ProgressUtils;

/**
 * The speed gauge: a 270 degree arc filled up to progress (0 to 100), with the progress in the
 * middle and a caption under it.
 */
public class ArcProgress extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final float strokeWidth;
    private final float textSize;
    private int progress;
    private String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = ProgressUtils.dp2px(getResources(), 8);
        textSize = ProgressUtils.sp2px(getResources(), 24);
    }

    /**
     * Values outside 0 to 100 are clamped. Safe to call off the main thread.
     */
    public void setProgress(int progress) {
        // Clamped into 0 to 100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so half of it is inset on each side; without this the
        // outer edge of the arc would be cut off at the view's bounds.
        float inset = strokeWidth / 2;
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.LTGRAY);
        // Angles run clockwise from three o'clock, so the arc starts at 135 degrees (lower left)
        // and sweeps 270 degrees to 45 (lower right), leaving the bottom open.
        canvas.drawArc(arc, 135, 270, false, paint);
        paint.setColor(0xFF1565C0);
        // The fill sweep is proportional: progress 40 gives 270 × 40 / 100 = 108 degrees.
        canvas.drawArc(arc, 135, 270f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, getHeight() / 2f, paint);
        // The caption's baseline sits one text height above the bottom edge.
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - textSize, paint);
    }
}

/*
 * Draws a ring progress indicator sized to the shorter side of the view. setProgress clamps the
 * value and asks for a redraw, and onDraw paints a grey full-circle track, then an arc for the
 * progress starting at the top, then the percentage centred inside.
 */
package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0 to 100), the percentage in its middle.
 */
public class RoundProgressView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mOval = new RectF();

    private int mProgress;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped so the sweep never passes a full turn: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        mRingPaint.setStrokeWidth(stroke);
        // The stroke is drawn centred on the oval's edge, so the oval is inset by half the stroke
        // to keep the ring inside the view: for a 200 px square, stroke 20 gives an oval from 10
        // to 190.
        mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        mRingPaint.setColor(Color.DKGRAY);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(0x2e, 0x9b, 0xff));
        // -90 degrees starts the arc at the top, and it sweeps clockwise: progress 25 gives 25 *
        // 360 / 100 = 90 degrees.
        canvas.drawArc(mOval, -90, mProgress * 360f / 100, false, mRingPaint);
        mTextPaint.setTextSize(size / 4);
        // ascent is negative, so subtracting half of ascent + descent moves the baseline down by
        // about half the glyph height, which centres the text vertically on the middle of the
        // ring.
        canvas.drawText(mProgress + "%", size / 2, size / 2 - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
                mTextPaint);
    }
}

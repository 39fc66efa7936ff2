package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that runs from the right edge to the left, stepDistance pixels a frame, and
 * starts again when it has left; a new text starts running, stopScroll stops it.
 */
public class AutoScrollTextView extends TextView {

    private float mStepDistance = 1f;
    private float mOffset;
    private boolean mScrolling;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStepDistance(float stepDistance) {
        mStepDistance = stepDistance;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mOffset = 0;
        mScrolling = true;
        invalidate();
    }

    public void stopScroll() {
        mScrolling = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mScrolling) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String text = getText().toString();
        float x = getWidth() - mOffset;
        canvas.drawText(text, x, getBaseline(), paint);
        mOffset += mStepDistance;
        if (x + paint.measureText(text) < 0) {
            mOffset = 0;
        }
        invalidate();
    }
}

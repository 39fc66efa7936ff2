/*
 * Draws a moving diagonal light band across a RelativeLayout when flash(true) is called.
 * setShimmerAnimating builds the gradient and a ValueAnimator whose updates store offsets in mDx
 * and mDy and request a redraw. onDraw then paints the gradient over the whole view, shifted by
 * those offsets. mShimmerAnimating is the shared switch: it gates both the drawing and the redraw
 * requests.
 */
package com.belnelia.tvliveremote.pages.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class FlashRelativeLayout extends RelativeLayout {

    protected RectF mTempRectF = new RectF();
    protected RectF mFrameRectF = new RectF();

    private Paint mShimmerPaint;
    private Matrix mShimmerGradientMatrix;
    private LinearGradient mShimmerLinearGradient;
    private int mShimmerColor = 0xBBFFFFFF;
    private float mShimmerTranslate = 10;
    private boolean mShimmerAnimating = false;
    private ObjectAnimator mShimmerAnimator;
    private int mDx;
    private int mDy;
    private final String TAG = "FlashRelativeLayout";

    public FlashRelativeLayout(Context context) {
        super(context);
        init();
    }

    public FlashRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, so without this the shimmer would never be painted.
        setWillNotDraw(false);
        mShimmerPaint = new Paint();
        mShimmerGradientMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn by dispatchDraw after onDraw, so the band sits under the child views.
        onDrawShimmer(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onDrawShimmer(Canvas canvas) {
        if (mShimmerAnimating) {
            Matrix matrix = new Matrix();
            // The gradient keeps its geometry and is only moved through its local matrix by the
            // current offsets.
            matrix.setTranslate(mDx, mDy);
            mShimmerLinearGradient.setLocalMatrix(matrix);
            mShimmerPaint.setShader(mShimmerLinearGradient);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mShimmerPaint);
        }
    }

    private void setShimmerAnimating(boolean shimmerAnimating) {
        if (shimmerAnimating) {
            // Offsets run from 0 to 1.2 times twice the height. For a height of 100, the animated
            // value goes 0 to 200 and mDx and mDy end at 240. A view not yet measured gives a
            // range of 0 to 0.
            ValueAnimator animator = ValueAnimator.ofInt(0, getMeasuredHeight() * 2);
            // The flag is set only in the branch that also builds the gradient, so onDrawShimmer
            // never sees it true with no gradient.
            mShimmerAnimating = true;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDx = (int) (1.2 * (Integer) animation.getAnimatedValue());
                    mDy = (int) (1.2 * (Integer) animation.getAnimatedValue());
                    // After flash(false), the animator keeps running but stops requesting redraws.
                    if (mShimmerAnimating) {
                        postInvalidate();
                    }
                }
            });
            animator.setInterpolator(new DecelerateInterpolator(1f));
            // The band starts after 200 ms and crosses in 1000 ms, slowing toward the end.
            animator.setStartDelay(200);
            animator.setDuration(1000);

            // The gradient runs from (-width, -height) to (width, height), with transparent ends
            // and mShimmerColor at its midpoint. At zero offset the bright stop passes through the
            // top-left corner, and it moves toward the bottom-right as the offsets grow.
            mShimmerLinearGradient = new LinearGradient(-getWidth(), -getHeight(), getWidth(), getHeight(),
                    new int[]{0x00FFFFFF, 0x1affffff, mShimmerColor, 0x1affffff, 0x00FFFFFF},
                    new float[]{0, 0.2F, 0.5F, 0.8F, 1.0F},
                    Shader.TileMode.CLAMP);
            mShimmerPaint.setShader(mShimmerLinearGradient);

            animator.start();
        } else {
            // Only the flag is cleared, so the painted band vanishes at the next redraw of the
            // view. Until flash(false), the band stays drawn at its final offset after the
            // animator ends.
            mShimmerAnimating = false;
        }
    }

    public void flash(boolean flash) {
        setShimmerAnimating(flash);
    }
}

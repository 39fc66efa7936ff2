/*
 * Animates focus changes on cards: the newly focused view scales up to scaleX/scaleY with an
 * overshoot, and the previously focused view scales back to 1. An optional border view is shown on
 * the new card and hidden on the old one. The previous view and border are held through
 * WeakReferences, so the helper does not keep detached views alive. Callers pass each new focus to
 * an onFocus overload and call setVisible(false) when focus leaves, which restores the last view.
 * scale and animDuration return this, so settings can be chained after newInstance.
 */
package com.belnelia.tvliveremote.pages.launcher.focus;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.belnelia.base.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 选项卡聚焦动态效果
 */

public class SimpleFocusBorder {

    /**
     * By default, focused views grow by 10 percent and the animation lasts 300 ms.
     */
    private static final float DEFAULT_SCALE_X = 1.1f;
    private static final float DEFAULT_SCALE_Y = 1.1f;
    private static final long DEFAULT_ANIM_DURATION_TIME = 300;

    /**
     * Last focused view and its border, weakly held; either may be cleared by the garbage
     * collector, so each use checks get() for null.
     */
    private WeakReference<View> mOldFocusView;
    private WeakReference<View> mOldBorderView;

    private Matrix mShimmerGradientMatrix;
    private Paint mShimmerPaint;
    private LinearGradient mShimmerLinearGradient;
    /**
     * Peak color of the shimmer gradient.
     */
    private int mShimmerColor = 0x66ffffff;

    private float scaleX = DEFAULT_SCALE_X;
    private float scaleY = DEFAULT_SCALE_Y;

    /**
     * Starts false, so the first onFocus switches it on; setVisible only acts when this value
     * changes.
     */
    private boolean mIsVisible;
    private long mAnimDuration = DEFAULT_ANIM_DURATION_TIME;


    private SimpleFocusBorder() {
        mShimmerGradientMatrix = new Matrix();
        mShimmerPaint = new Paint();
    }

    public static SimpleFocusBorder newInstance() {
        return new SimpleFocusBorder();
    }

    /**
     * Despite its name, the parameter is the view gaining focus. The previous view is restored to
     * scale 1, then the new one is recorded and enlarged; borders are left untouched. On the first
     * call, or after setVisible(false), there is no previous view, so only an error is logged.
     */
    public void onFocus(View oldFocusView) {
        if (mOldFocusView != null && mOldFocusView.get() != null) {
            runFocusScaleAnimation(mOldFocusView.get(), 1f, 1f);
            mOldFocusView.clear();
        } else {
            LogUtil.e("mOldFocusView is null !!!!!");
        }
        mOldFocusView = new WeakReference<>(oldFocusView);
        runFocusScaleAnimation(oldFocusView, scaleX, scaleY);
        setVisible(true);
    }

    /**
     * Hides the previous border before the new one is recorded. A null border keeps the old
     * reference, which has already been hidden.
     */
    public void onFocus(View focusView, View border) {
        if (mOldFocusView != null && mOldFocusView.get() != null) {
            if (mOldBorderView != null && mOldBorderView.get() != null) {
                mOldBorderView.get().setVisibility(View.GONE);
            }
            runFocusScaleAnimation(mOldFocusView.get(), 1f, 1f);
            mOldFocusView.clear();
        } else {
            LogUtil.e("mOldFocusView is null !!!!!");
        }
        mOldFocusView = new WeakReference<>(focusView);
        if (border != null) {
            mOldBorderView = new WeakReference<>(border);
            border.setVisibility(View.VISIBLE);
        }
        runFocusScaleAnimation(focusView, scaleX, scaleY);
        setVisible(true);
    }

    /**
     * Finds the border inside focusView by id, and the view found must be an ImageView for the
     * cast. This overload also runs the shimmer step on the new view, which needs focusView to be
     * non-null.
     */
    public void onFocus(View focusView, int borderId) {
        if (mOldFocusView != null && mOldFocusView.get() != null) {
            if (mOldBorderView != null && mOldBorderView.get() != null) {
                mOldBorderView.get().setVisibility(View.GONE);
            }
            runFocusScaleAnimation(mOldFocusView.get(), 1f, 1f);
            mOldFocusView.clear();
        } else {
            LogUtil.e("mOldFocusView is null !!!!!");
        }
        mOldFocusView = new WeakReference<>(focusView);
        if (focusView != null) {
            ImageView border = (ImageView) focusView.findViewById(borderId);
            if (border != null) {
                border.setVisibility(View.VISIBLE);
                mOldBorderView = new WeakReference<>(border);
            }
        }
        runFocusScaleAnimation(focusView, scaleX, scaleY);
        setVisible(true);
        setShimmerAnimating(focusView, true);
    }

    /**
     * 聚焦动画
     *
     * @param fousedView 聚焦的或者解除聚焦的控件
     * @param scaleX
     * @param scaleY
     */
    protected void runFocusScaleAnimation(@Nullable View fousedView, float scaleX, float scaleY) {
        // A null view is ignored. OvershootInterpolator with tension 2 runs past the target scale
        // before settling: animating toward 1.1, the view briefly exceeds 1.1.
        if (fousedView != null) {
            fousedView.animate().scaleX(scaleX).scaleY(scaleY).setInterpolator(new OvershootInterpolator(2f))
                    .setDuration(mAnimDuration).start();
        }
    }

    /**
     * Turning off restores the remembered view to scale 1 and drops it, then hides the remembered
     * border; the border reference itself is kept.
     */
    public void setVisible(boolean visible) {
        if (mIsVisible != visible) {
            mIsVisible = visible;
            if (!visible && mOldFocusView != null && mOldFocusView.get() != null) {
                runFocusScaleAnimation(mOldFocusView.get(), 1f, 1f);
                mOldFocusView.clear();
                mOldFocusView = null;
            }
            if (!visible && mOldBorderView != null && mOldBorderView.get() != null) {
                mOldBorderView.get().setVisibility(View.GONE);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setShimmerAnimating(View view, boolean shimmerAnimating) {
        // The rectangle is the view's bounds in its parent's coordinates.
        RectF rect = new RectF();
        rect.bottom = view.getBottom();
        rect.top = view.getTop();
        rect.left = view.getLeft();
        rect.right = view.getRight();

        Canvas canvas = new Canvas();
        canvas.clipRect(rect);

        mShimmerGradientMatrix.setTranslate(rect.width(), rect.height());
        // Five color stops sit at 0, 0.2, 0.5, 0.8 and 1, symmetric around mShimmerColor at the
        // midpoint; CLAMP repeats the edge colors beyond that range. The local matrix shifts the
        // gradient by the view's width and height.
        mShimmerLinearGradient = new LinearGradient(0, 0, rect.width(), rect.height(), new int[]{0x00ffffff, 0x1affffff, mShimmerColor, 0x1affffff, 0x00ffffff}, new float[]{0f, .2f, .5f, .8f, 1f}, Shader.TileMode.CLAMP);
        mShimmerLinearGradient.setLocalMatrix(mShimmerGradientMatrix);
        mShimmerPaint.setShader(mShimmerLinearGradient);
        canvas.drawRoundRect(rect, 0, 0, mShimmerPaint);
    }


    /**
     * Sets the target scale used by later onFocus calls; views already enlarged keep their current
     * scale.
     */
    public SimpleFocusBorder scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    /**
     * Duration in milliseconds for all later scale animations, both scaling up and scaling back.
     */
    public SimpleFocusBorder animDuration(long animDuration) {
        mAnimDuration = animDuration;
        return this;
    }

}

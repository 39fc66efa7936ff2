/*
 * Extends TabLayout by animating each tab's view as it is selected or unselected. With a scale
 * value above 1, a selected tab grows to that scale over 500 ms. Otherwise it grows to 1.2 and
 * shifts down over 700 ms. Unselecting returns the scale to 1 and, in the default mode, the
 * translation to 0.
 */
package com.belnelia.tvliveremote.pages.view.tablayout;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class TvTabLayout extends TabLayout {

    private static final String LOGTAG = TvTabLayout.class.getSimpleName();
    private float mScaleValue = 1;

    public TvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only values above 1 switch to plain scaling. Exactly 1, the initial value, keeps the default
     * animation.
     */
    public void setScaleValue(@FloatRange(from = 1.0d) float scaleValue) {
        mScaleValue = scaleValue;
    }

    @Override
    protected void onTabSelected(@NonNull Tab tab) {
        ViewPropertyAnimator setSelectAnimation = tab.getView().animate();
        if (mScaleValue > 1) {
            setSelectAnimation.scaleX(mScaleValue).scaleY(mScaleValue).setDuration(500).start();
        } else {
            // The shift is half the gap between this layout's height and the tab view's height,
            // using integer division. For example, 100 and 60 give 20 pixels.
            setSelectAnimation.scaleX(1.2f).scaleY(1.2f)
                    .translationY((getHeight() - tab.getView().getHeight()) / 2)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(700)
                    .start();
        }
    }

    @Override
    protected void onTabUnselected(@NonNull Tab tab) {
        ViewPropertyAnimator unselectAnimation = tab.getView().animate();
        if (mScaleValue > 1) {
            unselectAnimation.scaleX(1).scaleY(1).setDuration(500).start();
        } else {
            unselectAnimation.scaleX(1).scaleY(1).translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(500)
                    .start();
        }
    }
}

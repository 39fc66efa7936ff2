/*
 * Scales itself to FOCUS_SCALE when it gains focus and back to 1 when it loses it, using a 200 ms
 * view animation, and skips this after setDoAnimationAble(false).
 */
package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that grows a little while it has focus, when its animation is enabled.
 */
public class FocusRelativeLayout extends RelativeLayout {

    private static final float FOCUS_SCALE = 1.05f;

    /**
     * Read on each focus change only, so turning it off while scaled up leaves the current scale
     * as it is.
     */
    private boolean mDoAnimation = true;

    public FocusRelativeLayout(Context context) {
        super(context);
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoAnimationAble(boolean doAnimation) {
        mDoAnimation = doAnimation;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (mDoAnimation) {
            float scale = gainFocus ? FOCUS_SCALE : 1f;
            // Scaling is drawn around the default centre pivot without a new layout, so a 200 px
            // wide view draws 210 px wide, 5 px past each side.
            animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        }
    }
}

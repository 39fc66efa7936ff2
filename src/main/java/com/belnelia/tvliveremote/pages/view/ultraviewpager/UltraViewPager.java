/*
 * Pages sideways by default, and in VERTICAL mode it passes each touch event through
 * VerticalViewPager.swapXY with the view's width and height before the stock ViewPager logic sees
 * it, and installs VerticalViewPager's transformer for drawing the pages.
 */
package com.belnelia.tvliveremote.pages.view.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belnelia.tvliveremote.view.VerticalViewPager;

/**
 * Pager that pages sideways or, in VERTICAL mode, up and down.
 */
public class UltraViewPager extends ViewPager {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    /**
     * HORIZONTAL by default, and in that mode both touch overrides hand events on untouched.
     */
    private ScrollMode mScrollMode = ScrollMode.HORIZONTAL;

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(ScrollMode scrollMode) {
        mScrollMode = scrollMode;
        // Passing null removes any transformer, so switching back to HORIZONTAL also undoes the
        // vertical drawing.
        setPageTransformer(false, scrollMode == ScrollMode.VERTICAL ? new VerticalViewPager.VerticalTransformer() : null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScrollMode != ScrollMode.VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        // The intercept decision is made on the converted event, matching what onTouchEvent gets.
        boolean intercepted = super.onInterceptTouchEvent(VerticalViewPager.swapXY(ev, getWidth(), getHeight()));
        VerticalViewPager.swapXY(ev, getWidth(), getHeight());
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(mScrollMode == ScrollMode.VERTICAL ? VerticalViewPager.swapXY(ev, getWidth(), getHeight()) : ev);
    }
}

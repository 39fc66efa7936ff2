package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages slide up and down: each page is moved from the side to below or above,
 * and a vertical swipe is turned into a horizontal one.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Shows a page at -1..1 page heights instead of widths.
     */
    public static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
    }

    /**
     * Swaps the event's axes, scaled to the view's size; swapping twice gives the event back.
     */
    public static MotionEvent swapXY(MotionEvent ev, int width, int height) {
        if (width > 0 && height > 0) {
            float x = ev.getX();
            float y = ev.getY();
            ev.setLocation(y / height * width, x / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev, getWidth(), getHeight()));
        swapXY(ev, getWidth(), getHeight());
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev, getWidth(), getHeight()));
    }
}

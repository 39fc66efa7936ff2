/*
 * Combines a ViewPager with an overlaid row of point views, one per item, and an auto-turn
 * Runnable posted on this view. setPages installs the adapter and rebuilds the points, and the
 * page-change listener keeps the selected point in step with the current page. startTurning stores
 * the interval and schedules the Runnable, which reschedules itself after each turn. Turning stops
 * when the view is detached from the window, and it resumes on reattachment once an interval has
 * been set.
 */
package com.belnelia.tvliveremote.pages.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnelia.tvliveremote.R;

import java.util.List;

/**
 * Banner of pages that turns to the next page at a fixed interval (wrapping to the first), with
 * a row of points marking the current page.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager mViewPager;
    private final LinearLayout mPoints;
    /**
     * This stays zero until startTurning is called. onAttachedToWindow relies on that to decide
     * whether to restart turning.
     */
    private long mInterval;

    private final Runnable mTurning = new Runnable() {
        @Override
        public void run() {
            // The count is read on every run, so pages set after turning has started are picked
            // up.
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            if (count > 1) {
                // The page wraps with modulo; with 3 pages the order is 0, 1, 2, 0. With one page
                // or none, nothing moves, but the Runnable still reschedules itself.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, mInterval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        // Added after the pager, so the points are drawn over it at the bottom center.
        addView(mPoints, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the point at the new index is selected. This relies on setPages having
                // built exactly one point per page.
                for (int i = 0; i < mPoints.getChildCount(); i++) {
                    mPoints.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public ConvenientBanner startTurning(long interval) {
        mInterval = interval;
        // Removing the Runnable first avoids a second pending Runnable, which would double the
        // turn rate.
        removeCallbacks(mTurning);
        postDelayed(mTurning, interval);
        return this;
    }

    public ConvenientBanner setPageTransformer(ViewPager.PageTransformer transformer) {
        // true reverses the drawing order of the pages for the transformer.
        mViewPager.setPageTransformer(true, transformer);
        return this;
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mViewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
        // Old points are dropped so that repeated setPages calls do not pile up points.
        mPoints.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.ui_banner_point_size);
        for (int i = 0; datas != null && i < datas.size(); i++) {
            View point = new View(getContext());
            point.setBackgroundResource(R.drawable.ui_banner_point);
            // Only the first point starts selected, matching the first page of the new adapter.
            point.setSelected(i == 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Half the size on each side gives a full size between neighbours. With 8 px points
            // that is 4 + 4 = 8 px between points, and 8 px above and below them.
            lp.setMargins(size / 2, size, size / 2, size);
            mPoints.addView(point, lp);
        }
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        mPoints.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public int getCurrentPageIndex() {
        return mViewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning resumes only if startTurning has run, and the Runnable is removed first so that
        // no duplicate is posted.
        if (mInterval > 0) {
            removeCallbacks(mTurning);
            postDelayed(mTurning, mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are removed so that the Runnable does not keep reposting itself while the
        // view is detached.
        removeCallbacks(mTurning);
        super.onDetachedFromWindow();
    }
}

package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Spannable grid in sections: each item names its section, a new section starts below the whole
 * previous one, and each section has its own number of lanes. A {@link MetroTitleItemDecoration}
 * puts the section titles above them.
 */
public class MetroGridLayoutManager extends SpannableGridLayoutManager {

    /**
     * @param laneCounts lanes of each section; the last count serves the sections after it
     */
    public MetroGridLayoutManager(Orientation orientation, int... laneCounts) {
        super(orientation, laneCounts);
    }

    @Override
    protected int getSectionIndex(SpannableGridLayoutManager.LayoutParams lp) {
        return ((LayoutParams) lp).sectionIndex;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * Spans plus the section of the item.
     */
    public static class LayoutParams extends SpannableGridLayoutManager.LayoutParams {
        public int sectionIndex;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                sectionIndex = ((LayoutParams) source).sectionIndex;
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Puts the title view the adapter gives for each section above the section: the first item of a
 * section gets the title's height as its top inset, and the title is drawn there.
 * {@link MetroGridLayoutManager} starts the section's rows below it.
 */
public class MetroTitleItemDecoration extends RecyclerView.ItemDecoration {

    public interface Adapter {
        /**
         * The title of section index, or null for none.
         */
        View getTitleView(int index, RecyclerView parent);
    }

    private final Adapter mAdapter;
    /**
     * Title views by section; each is asked for once per layout manager (a list given new
     * sections gets a new layout manager).
     */
    private final SparseArray<View> mTitles = new SparseArray<>();
    private RecyclerView.LayoutManager mLayout;

    public MetroTitleItemDecoration(Adapter adapter) {
        mAdapter = adapter;
    }

    private View getTitle(int section, RecyclerView parent) {
        if (parent.getLayoutManager() != mLayout) {
            mTitles.clear();
            mLayout = parent.getLayoutManager();
        }
        if (mTitles.indexOfKey(section) < 0) {
            mTitles.put(section, mAdapter.getTitleView(section, parent));
        }
        View title = mTitles.get(section);
        if (title != null) {
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            title.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            title.layout(0, 0, title.getMeasuredWidth(), title.getMeasuredHeight());
        }
        return title;
    }

    /**
     * Section of a section's first item, or -1 for other items. The layout manager places the
     * positions in order, so it knows the section of the one before.
     */
    private static int startedSection(View view, RecyclerView parent) {
        if (!(view.getLayoutParams() instanceof MetroGridLayoutManager.LayoutParams)
                || !(parent.getLayoutManager() instanceof MetroGridLayoutManager)) {
            return -1;
        }
        int section = ((MetroGridLayoutManager.LayoutParams) view.getLayoutParams()).sectionIndex;
        int position = parent.getChildLayoutPosition(view);
        if (position == 0) {
            return section;
        }
        int previous = position < 0 ? section
                : ((MetroGridLayoutManager) parent.getLayoutManager()).getSection(position - 1);
        return previous == section || previous < 0 ? -1 : section;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int section = startedSection(view, parent);
        View title = section < 0 ? null : getTitle(section, parent);
        outRect.set(0, title == null ? 0 : title.getMeasuredHeight(), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int section = startedSection(child, parent);
            View title = section < 0 ? null : getTitle(section, parent);
            if (title != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                c.save();
                c.translate(parent.getPaddingLeft(),
                        child.getTop() - lp.topMargin - title.getMeasuredHeight());
                title.draw(c);
                c.restore();
            }
        }
    }
}

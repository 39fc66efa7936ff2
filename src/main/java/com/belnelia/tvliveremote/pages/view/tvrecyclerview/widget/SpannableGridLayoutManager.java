/*
 * Places every adapter item in a grid of square cells for the scrolling base class, which asks for
 * all frames at each layout pass. computeFrames walks the positions in order and keeps a skyline,
 * the next free row of each lane, and drops each item into the run of lanes whose highest occupied
 * row is lowest. Spans, section and decoration insets are read once per position through getEntry
 * and cached. An adapter change notice drops the cache from the first affected position. A change
 * of section restarts the skyline below everything placed so far, with that section's lane count.
 */
package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;

/**
 * Grid of square cells (a lane wide) where each item spans colSpan lanes and rowSpan rows, set
 * on its {@link LayoutParams} by the adapter when it binds. Each item goes where its top is
 * highest, the leftmost such place on ties. Decorations sit outside the cells.
 */
public class SpannableGridLayoutManager extends TwoWayLayoutManager {

    /**
     * Lane count per section index; a section past the end uses the last count, and a count below
     * one is treated as one.
     */
    private final int[] mLaneCounts;
    /**
     * Spans, section and decoration insets of the positions bound so far; dropped from the first
     * position the adapter reports changed.
     */
    private final SparseArray<Entry> mEntries = new SparseArray<>();

    private static class Entry {
        int colSpan;
        int rowSpan;
        int section;
        final Rect insets = new Rect();
    }

    /**
     * @param laneCounts lanes of each section; the last count serves the sections after it
     */
    protected SpannableGridLayoutManager(Orientation orientation, int... laneCounts) {
        super(orientation);
        mLaneCounts = laneCounts;
    }

    /**
     * Section of an item; one section here.
     */
    protected int getSectionIndex(LayoutParams lp) {
        return 0;
    }

    @Override
    protected Rect[] computeFrames(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        Rect[] frames = new Rect[count];
        // Next free row of each lane, in cell units, counted from rowsTop.
        int[] skyline = new int[0];
        // Starting at -1 makes the first item, of section 0 or more, run the section setup below.
        int section = -1;
        int lanes = 1;
        float unit = 0;
        int rowsTop = 0;
        int bottom = 0;
        for (int position = 0; position < count; position++) {
            Entry entry = getEntry(recycler, position);
            if (entry.section != section) {
                section = entry.section;
                lanes = Math.max(1, mLaneCounts[Math.min(section, mLaneCounts.length - 1)]);
                // Cell side in pixels: a content width of 1000 with 3 lanes gives 333.33, and each
                // edge is rounded separately below.
                unit = (float) getContentWidth() / lanes;
                skyline = new int[lanes];
                // A new section starts under the lowest frame bottom so far, moved down by its
                // first item's top inset. The inset subtraction below then brings that item's
                // frame top back to the old bottom, so the inset stays as space above the
                // section's cells.
                rowsTop = bottom + entry.insets.top;
            }
            // Clamping colSpan to the lane count means the search below always has a start lane;
            // rowSpan is at least one row.
            int colSpan = Math.max(1, Math.min(entry.colSpan, lanes));
            int rowSpan = Math.max(1, entry.rowSpan);
            int lane = 0;
            // The maximum lets the first candidate win; strict less-than keeps the leftmost lane
            // on ties.
            int row = Integer.MAX_VALUE;
            // For skyline [2,1,1,3] and colSpan 2, start 0 gives row 2, start 1 gives row 1 and
            // start 2 gives row 3, so the item goes at lane 1, row 1. The row is the highest among
            // the spanned lanes, so cells under it in the lower lanes stay empty.
            for (int l = 0; l + colSpan <= lanes; l++) {
                int top = 0;
                for (int i = l; i < l + colSpan; i++) {
                    top = Math.max(top, skyline[i]);
                }
                if (top < row) {
                    row = top;
                    lane = l;
                }
            }
            for (int i = lane; i < lane + colSpan; i++) {
                skyline[i] = row + rowSpan;
            }
            // Each edge is rounded from its own index, so neighbours share edges: with unit
            // 333.33, lane 1 spanning 2 runs from 333 to 1000.
            Rect frame = new Rect(Math.round(lane * unit), rowsTop + Math.round(row * unit),
                    Math.round((lane + colSpan) * unit), rowsTop + Math.round((row + rowSpan) * unit));
            // The frame grows by the decoration insets, which the base class takes off again when
            // it measures and lays out the child.
            frame.left -= entry.insets.left;
            frame.top -= entry.insets.top;
            frame.right += entry.insets.right;
            frame.bottom += entry.insets.bottom;
            frames[position] = frame;
            // Kept across sections; the next section begins here.
            bottom = Math.max(bottom, frame.bottom);
        }
        return frames;
    }

    /**
     * Binds the view only on a cache miss, through obtainView, so that this pass lays out or
     * recycles the same view. The cast relies on the LayoutParams generators below.
     */
    private Entry getEntry(RecyclerView.Recycler recycler, int position) {
        Entry entry = mEntries.get(position);
        if (entry == null) {
            View view = obtainView(recycler, position);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            entry = new Entry();
            entry.colSpan = lp.colSpan;
            entry.rowSpan = lp.rowSpan;
            entry.section = getSectionIndex(lp);
            calculateItemDecorationsForChild(view, entry.insets);
            mEntries.put(position, entry);
        }
        return entry;
    }

    /**
     * Section of a position placed before, or -1 if not known.
     */
    int getSection(int position) {
        // Gives -1 for a position not yet placed, or one dropped after an adapter change.
        Entry entry = mEntries.get(position);
        return entry == null ? -1 : entry.section;
    }

    private void forgetFrom(int position) {
        // Walks from the end because removeAt shifts later indices. Every key from position on is
        // dropped: with entries 0 to 9, an insert at 4 leaves 0 to 3.
        for (int i = mEntries.size() - 1; i >= 0; i--) {
            if (mEntries.keyAt(i) >= position) {
                mEntries.removeAt(i);
            }
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        mEntries.clear();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetFrom(positionStart);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetFrom(positionStart);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetFrom(positionStart);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        // Every position between source and target shifts, so forgetting starts at the lower one.
        forgetFrom(Math.min(from, to));
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // The parent call resets the scroll offset; the cached entries belong to the old adapter.
        super.onAdapterChanged(oldAdapter, newAdapter);
        mEntries.clear();
    }

    /**
     * Gives every child this class's LayoutParams, which getEntry and checkLayoutParams require.
     */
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
        // Copying from MarginLayoutParams keeps the margins, and the spans too when the source is
        // this type.
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * The spans of an item, in lanes and rows; one each by default.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                rowSpan = ((LayoutParams) source).rowSpan;
                colSpan = ((LayoutParams) source).colSpan;
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

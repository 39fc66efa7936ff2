package com.belnelia.tvliveremote.pages.view.tvrecyclerview;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

/**
 * Layout manager that scrolls a list of item frames placed by a subclass. The subclass gives
 * every position a frame in content coordinates; this class keeps the scroll offset, attaches the
 * items whose frames lie within one screen of the visible area (so D-pad focus finds the next
 * row) and recycles the rest.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public enum Orientation {
        VERTICAL
    }

    private final Orientation mOrientation;
    private int mOffset;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private final Rect mTmpRect = new Rect();
    private final SparseArray<View> mObtained = new SparseArray<>();
    private Rect[] mFrames = new Rect[0];
    private int mContentHeight;

    protected TwoWayLayoutManager(Orientation orientation) {
        mOrientation = orientation;
    }

    /**
     * Places every item of the adapter; called at each layout pass. Frames are in content
     * coordinates (without the padding) and include the item decorations.
     */
    protected abstract Rect[] computeFrames(RecyclerView.Recycler recycler, RecyclerView.State state);

    /**
     * Gets the bound view of a position while placing it; the view is laid out by this pass if it
     * is in range, else recycled. A focused item thus keeps its view through the layout.
     */
    protected View obtainView(RecyclerView.Recycler recycler, int position) {
        View view = mObtained.get(position);
        if (view == null) {
            view = recycler.getViewForPosition(position);
            mObtained.put(position, view);
        }
        return view;
    }

    /**
     * Width the frames are placed in.
     */
    protected int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == Orientation.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mFrames = computeFrames(recycler, state);
        mContentHeight = 0;
        for (Rect frame : mFrames) {
            mContentHeight = Math.max(mContentHeight, frame.bottom);
        }
        if (mPendingPosition != RecyclerView.NO_POSITION && mPendingPosition < mFrames.length) {
            mOffset = mFrames[mPendingPosition].top;
        }
        mPendingPosition = RecyclerView.NO_POSITION;
        mOffset = Math.max(0, Math.min(mOffset, mContentHeight - getVisibleHeight()));
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int max = Math.max(0, mContentHeight - getVisibleHeight());
        int scrolled = Math.max(-mOffset, Math.min(dy, max - mOffset));
        mOffset += scrolled;
        offsetChildrenVertical(-scrolled);
        fill(recycler);
        return scrolled;
    }

    /**
     * Recycles the attached items that left the range and attaches the ones that came in.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int extra = getVisibleHeight();
        int top = mOffset - extra;
        int bottom = mOffset + getVisibleHeight() + extra;
        boolean[] attached = new boolean[mFrames.length];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < 0 || position >= attached.length || !inRange(mFrames[position], top, bottom)) {
                removeAndRecycleView(child, recycler);
            } else {
                attached[position] = true;
            }
        }
        for (int position = 0; position < attached.length; position++) {
            Rect frame = mFrames[position];
            if (attached[position] || !inRange(frame, top, bottom)) {
                continue;
            }
            View child = mObtained.get(position);
            if (child == null) {
                child = recycler.getViewForPosition(position);
            }
            mObtained.remove(position);
            addView(child);
            layoutChild(child, frame);
        }
        for (int i = 0; i < mObtained.size(); i++) {
            recycler.recycleView(mObtained.valueAt(i));
        }
        mObtained.clear();
    }

    private static boolean inRange(Rect frame, int top, int bottom) {
        return frame.bottom > top && frame.top < bottom;
    }

    /**
     * Measures the child to its frame less decorations and margins, and lays it out at the frame.
     */
    private void layoutChild(View child, Rect frame) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        calculateItemDecorationsForChild(child, mTmpRect);
        int width = frame.width() - mTmpRect.left - mTmpRect.right - lp.leftMargin - lp.rightMargin;
        int height = frame.height() - mTmpRect.top - mTmpRect.bottom - lp.topMargin - lp.bottomMargin;
        child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
        int left = getPaddingLeft() + frame.left;
        int top = getPaddingTop() + frame.top - mOffset;
        layoutDecoratedWithMargins(child, left, top, left + frame.width(), top + frame.height());
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        final boolean fast = recyclerView instanceof TvRecyclerView
                && ((TvRecyclerView) recyclerView).isFastScrollEnabled();
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A fast list takes a quarter of the usual time.
                return fast ? Math.max(1, super.calculateTimeForScrolling(dx) / 4)
                        : super.calculateTimeForScrolling(dx);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0 || targetPosition >= mFrames.length) {
            return null;
        }
        return new PointF(0, mFrames[targetPosition].top < mOffset ? -1 : 1);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        mOffset = 0;
    }
}

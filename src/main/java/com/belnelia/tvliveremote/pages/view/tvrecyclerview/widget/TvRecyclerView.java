package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

/**
 * RecyclerView for the D-pad. Focus moves between the focusable items; the item that takes
 * focus is "selected" and ENTER on it is a click, both reported to the {@link OnItemListener}.
 * The OnFocusChangeListener is told when focus enters or leaves the list as a whole. The layout
 * manager comes from code or from XML (app:layoutManager).
 */
public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    private OnItemListener mOnItemListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    private boolean mHasFocusInside;
    private boolean mSelectedItemCentered;
    private boolean mFastScroll;
    /**
     * Margins every item gets from setSpacingWithMargins.
     */
    private final Rect mSpacingMargins = new Rect();
    private int mPendingSelection = NO_POSITION;
    private int mSelectedPosition = NO_POSITION;

    private final OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View itemView) {
            int position = getChildAdapterPosition(itemView);
            if (mOnItemListener != null && position != NO_POSITION) {
                mOnItemListener.onItemClick(TvRecyclerView.this, itemView, position);
            }
        }
    };

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusWatcher =
            new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    boolean inside = newFocus != null && contains(newFocus);
                    if (inside != mHasFocusInside) {
                        mHasFocusInside = inside;
                        if (mOnFocusChangeListener != null) {
                            mOnFocusChangeListener.onFocusChange(TvRecyclerView.this, inside);
                        }
                    }
                }
            };

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The focused item is drawn last, so its focus scale shows over its neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    /**
     * Told with true when focus enters the list (any item) and false when it leaves.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    /**
     * When set, the list scrolls the selected item to its middle.
     */
    public void setSelectedItemAtCentered(boolean selectedItemCentered) {
        mSelectedItemCentered = selectedItemCentered;
    }

    /**
     * When set, smooth scrolls of the grid layout managers run four times faster.
     */
    public void setFastScrollEnable(boolean fastScroll) {
        mFastScroll = fastScroll;
    }

    public boolean isFastScrollEnabled() {
        return mFastScroll;
    }

    /**
     * Spaces the items by giving each half the spacing as margins on every side; the padding of
     * the list gives back the outer halves, so the outer items stay at the padding.
     */
    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        int left = horizontalSpacing / 2;
        int top = verticalSpacing / 2;
        int right = horizontalSpacing - left;
        int bottom = verticalSpacing - top;
        setPadding(getPaddingLeft() + mSpacingMargins.left - left, getPaddingTop() + mSpacingMargins.top - top,
                getPaddingRight() + mSpacingMargins.right - right, getPaddingBottom() + mSpacingMargins.bottom - bottom);
        mSpacingMargins.set(left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            applySpacing(getChildAt(i));
        }
        requestLayout();
    }

    private void applySpacing(View child) {
        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMargins(mSpacingMargins.left,
                mSpacingMargins.top, mSpacingMargins.right, mSpacingMargins.bottom);
    }

    /**
     * Adapter position of the first item shown (even in part), or NO_POSITION.
     */
    public int getFirstVisiblePosition() {
        int first = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && child.getBottom() > 0 && child.getTop() < getHeight()
                    && child.getRight() > 0 && child.getLeft() < getWidth()
                    && (first == NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    public int getItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /**
     * Scrolls to the item and, if asked, gives it focus once it is laid out.
     */
    public void scrollToPosition(int position, boolean requestFocus) {
        if (requestFocus) {
            setSelection(position);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Scrolls to the item and gives it focus once it is laid out.
     */
    public void setSelection(int position) {
        mPendingSelection = position;
        scrollToPosition(position);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingSelection != NO_POSITION) {
            ViewHolder holder = findViewHolderForAdapterPosition(mPendingSelection);
            if (holder != null) {
                mPendingSelection = NO_POSITION;
                holder.itemView.requestFocus();
            }
        }
    }

    /**
     * A focusable item gets the click listener (a click makes a view focusable, so rows holding
     * focusable items are left alone).
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        if (child.isFocusable()) {
            child.setOnClickListener(mItemClickListener);
        }
        applySpacing(child);
    }

    /**
     * An item taking focus is the selected one. Focus coming back to the selected position while
     * it stays in the list (the layout re-attaching or replacing the focused item) selects nothing
     * new.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // An item wholly beyond the edge (a focus search laid it out there) scrolls in at once: a
        // layout pass before a smooth scroll moved it would recycle it, and the focus with it.
        LayoutManager layout = getLayoutManager();
        if (layout != null && !isComputingLayout() && (child.getTop() >= getHeight() - getPaddingBottom()
                || child.getBottom() <= getPaddingTop() || child.getLeft() >= getWidth() - getPaddingRight()
                || child.getRight() <= getPaddingLeft())) {
            layout.requestChildRectangleOnScreen(this, child, new Rect(0, 0, child.getWidth(), child.getHeight()),
                    true, false);
        }
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (isComputingLayout() || position == NO_POSITION
                || (position == mSelectedPosition && mHasFocusInside)) {
            return;
        }
        mSelectedPosition = position;
        if (mSelectedItemCentered) {
            int dx = 0;
            int dy = 0;
            if (layout != null && layout.canScrollVertically()) {
                dy = (child.getTop() + child.getBottom() - getHeight()) / 2;
            } else if (layout != null && layout.canScrollHorizontally()) {
                dx = (child.getLeft() + child.getRight() - getWidth()) / 2;
            }
            if (dx != 0 || dy != 0) {
                smoothScrollBy(dx, dy);
            }
        }
        if (mOnItemListener != null) {
            mOnItemListener.onItemSelected(this, child, position);
        }
    }

    private boolean contains(View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == this) {
                return true;
            }
        }
        return view == this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int index = focused == null ? -1 : indexOfChild(focused);
        if (index < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return index;
        }
        return i < index ? i : i + 1;
    }
}

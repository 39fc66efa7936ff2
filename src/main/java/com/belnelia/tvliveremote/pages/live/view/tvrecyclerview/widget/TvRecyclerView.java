package com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The launcher's {@link com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView}
 * with an activated item: the live settings columns mark the current choice with it.
 */
public class TvRecyclerView extends com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView {

    private int mActivatedPosition = NO_POSITION;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marks the item at the position as activated, and no other.
     */
    public void setItemActivated(int position) {
        mActivatedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(getChildAdapterPosition(child) == position);
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setActivated(getChildAdapterPosition(child) == mActivatedPosition);
    }
}

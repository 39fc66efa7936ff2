package com.belnelia.tvliveremote.pages.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can select a row in its middle.
 */
public class TvListView extends ListView {

    public TvListView(Context context) {
        super(context);
    }

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Selects the row and scrolls it to the middle of the list (by the height of a shown row).
     */
    public void setSelectionInCenter(int position) {
        View row = getChildAt(0);
        int rowHeight = row == null ? 0 : row.getHeight();
        setSelectionFromTop(position, (getHeight() - getPaddingTop() - getPaddingBottom() - rowHeight) / 2);
    }
}

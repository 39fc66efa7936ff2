package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewHolder;

/**
 * Labels of a live settings column: the menu, or the content of the chosen menu entry, where
 * the current choice shows in yellow.
 */
public class LiveSettingsContentAdapter extends CommonRecyclerViewAdapter<String> {

    private static final int COLOR_NORMAL = 0xffffffff;
    private static final int COLOR_CURRENT = 0xffffff00;

    private final boolean isContent;
    private int currentPos = -1;

    public LiveSettingsContentAdapter(Context context) {
        this(context, false);
    }

    public LiveSettingsContentAdapter(Context context, boolean isContent) {
        super(context);
        this.isContent = isContent;
    }

    /**
     * Records the current choice; it shows when the rows are bound again.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_live_settings;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, String item, int position) {
        helper.getHolder().setText(R.id.title, item)
                .setTextColor(R.id.title, isContent && position == currentPos ? COLOR_CURRENT : COLOR_NORMAL);
    }
}

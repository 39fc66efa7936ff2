/*
 * RecyclerView adapter for a program schedule. Each row shows the event name as its title and its
 * begin and end times as its detail. The row whose position equals currentPos is drawn in the
 * activated color, and every other row in the normal one.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;

import java.util.List;

public class LiveIepgProgramAdapter extends CommonRecyclerViewAdapter<ProgramInfo> {

    private static final int COLOR_NORMAL = 0x87ffffff;
    private static final int COLOR_ACTIVATED = 0xffffff00;
    /**
     * Starts at 0, so the first row is highlighted until setCurrentPos is called. A value matching
     * no position highlights nothing.
     */
    private int currentPos;

    public LiveIepgProgramAdapter(Context context) {
        super(context);
    }

    public LiveIepgProgramAdapter(Context context, List<ProgramInfo> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_live_program;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, ProgramInfo item, int position) {
        helper.getHolder().setText(R.id.title, item.getEventName());
        // Both ends are formatted by SKTimeUtils.getTimeFromDate and joined as begin -- end.
        helper.getHolder().setText(R.id.detail, SKTimeUtils.getTimeFromDate(item.getBeginTime())
                + " -- " + SKTimeUtils.getTimeFromDate(item.getEndTime()));
        // Both branches set both views' colors, so a recycled view that was once highlighted is
        // reset when it is bound to another position.
        if (position == currentPos) {
            helper.getHolder().setTextColor(R.id.title, COLOR_ACTIVATED);
            helper.getHolder().setTextColor(R.id.detail, COLOR_ACTIVATED);
        } else {
            helper.getHolder().setTextColor(R.id.title, COLOR_NORMAL);
            helper.getHolder().setTextColor(R.id.detail, COLOR_NORMAL);
        }
    }

    /**
     * Only stores the index; colors change when rows are next bound, so the caller must have the
     * affected rows rebound.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }
}

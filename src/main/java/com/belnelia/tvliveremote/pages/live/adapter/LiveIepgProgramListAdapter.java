/*
 * Schedule list for the CommonBaseAdapter base, matching LiveIepgProgramAdapter. Each row shows
 * the event name and its begin -- end times. The row at currentPos gets the activated color on
 * both text views, and the rest get the normal color.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonBaseAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;

import java.util.List;

public class LiveIepgProgramListAdapter extends CommonBaseAdapter<ProgramInfo> {

    private static final int COLOR_NORMAL = 0x87ffffff;
    private static final int COLOR_ACTIVATED = 0xffffff00;
    /**
     * Java's default of 0 highlights the first row until a position is set, and a position past
     * the list's end highlights none.
     */
    private int currentPos;

    public LiveIepgProgramListAdapter(Context context) {
        super(context);
    }

    public LiveIepgProgramListAdapter(Context context, List<ProgramInfo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public int getItemLayoutId(int position, @Nullable View convertView, ProgramInfo item) {
        return R.layout.item_live_program;
    }

    @Override
    public void onBindItemHolder(CommonViewHolder helper, ProgramInfo item, int position) {
        helper.setText(R.id.title, item.getEventName());
        // The detail is getTimeFromDate of the begin time, then " -- ", then getTimeFromDate of
        // the end time.
        helper.setText(R.id.detail, SKTimeUtils.getTimeFromDate(item.getBeginTime())
                + " -- " + SKTimeUtils.getTimeFromDate(item.getEndTime()));
        // Colors are written on every bind so a reused view never keeps a stale highlight.
        if (position == currentPos) {
            helper.setTextColor(R.id.title, COLOR_ACTIVATED);
            helper.setTextColor(R.id.detail, COLOR_ACTIVATED);
        } else {
            helper.setTextColor(R.id.title, COLOR_NORMAL);
            helper.setTextColor(R.id.detail, COLOR_NORMAL);
        }
    }

    /**
     * Nothing is redrawn here, so the new highlight shows only after the list rebinds its rows.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }
}

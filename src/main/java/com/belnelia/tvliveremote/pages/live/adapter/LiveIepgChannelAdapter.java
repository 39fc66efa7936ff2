/*
 * RecyclerView adapter for a channel list. Each row shows the channel name as its title and, as
 * its detail, the name of the program that EpgProvider reports for that channel at the moment of
 * binding.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.provider.EpgProvider;

import java.util.Date;
import java.util.List;

public class LiveIepgChannelAdapter extends CommonRecyclerViewAdapter<ChannelInfo> {

    public LiveIepgChannelAdapter(Context context) {
        super(context);
    }

    public LiveIepgChannelAdapter(Context context, List<ChannelInfo> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_live_channel;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, ChannelInfo item, int position) {
        // The current time is formatted and looked up on every bind, so a row shows what is airing
        // when it is bound or rebound, not when the list was filled.
        ProgramInfo programInfo = EpgProvider.getInstance().getCurrentProgram(item.getChannelID(), SKTimeUtils.getDateSS(new Date()));
        helper.getHolder().setText(R.id.title, item.getChannelName());
        if (programInfo != null) {
            helper.getHolder().setText(R.id.detail, programInfo.getEventName());
        } else {
            // With no current program the detail is cleared, since a recycled row may still hold
            // another channel's text.
            helper.getHolder().setText(R.id.detail, "");
        }
    }
}

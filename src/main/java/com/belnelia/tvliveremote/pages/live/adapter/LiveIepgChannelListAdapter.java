/*
 * Channel rows for the CommonBaseAdapter list base, with the same content as
 * LiveIepgChannelAdapter: the channel name as the title and, as the detail, the program
 * EpgProvider returns for that channel at the current time.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonBaseAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.provider.EpgProvider;

import java.util.Date;
import java.util.List;

public class LiveIepgChannelListAdapter extends CommonBaseAdapter<ChannelInfo> {

    public LiveIepgChannelListAdapter(Context context) {
        super(context);
    }

    public LiveIepgChannelListAdapter(Context context, List<ChannelInfo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public int getItemLayoutId(int position, @Nullable View convertView, ChannelInfo item) {
        return R.layout.item_live_channel;
    }

    @Override
    public void onBindItemHolder(CommonViewHolder helper, ChannelInfo item, int position) {
        // Time is taken afresh on each bind, so the detail tracks the clock only as far as the
        // list is rebound.
        ProgramInfo programInfo = EpgProvider.getInstance().getCurrentProgram(item.getChannelID(), SKTimeUtils.getDateSS(new Date()));
        helper.setText(R.id.title, item.getChannelName());
        if (programInfo != null) {
            helper.setText(R.id.detail, programInfo.getEventName());
        }
        else {
            // An empty detail is written explicitly so that a reused view does not keep a previous
            // channel's program name.
            helper.setText(R.id.detail, "");
        }
    }
}

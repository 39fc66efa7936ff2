/*
 * Group list for the CommonBaseAdapter base, showing each VideoTypeTwo's type name as the row
 * title, like LiveIepgGroupAdapter does for RecyclerView.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonBaseAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;

import java.util.List;

public class LiveIepgGroupListAdapter extends CommonBaseAdapter<VideoTypeTwo> {

    public LiveIepgGroupListAdapter(Context context) {
        super(context);
    }

    public LiveIepgGroupListAdapter(Context context, List<VideoTypeTwo> mDatas) {
        super(context, mDatas);
    }

    @Override
    public int getItemLayoutId(int position, @Nullable View convertView, VideoTypeTwo item) {
        return R.layout.item_live_group;
    }

    @Override
    public void onBindItemHolder(CommonViewHolder helper, VideoTypeTwo item, int position) {
        // The title is the only view this adapter writes to.
        helper.setText(R.id.title, item.getVideoTypeName());
    }
}

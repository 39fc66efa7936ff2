/*
 * RecyclerView adapter for channel groups, titling each row with its VideoTypeTwo's type name.
 */
package com.belnelia.tvliveremote.pages.live.adapter;

import android.content.Context;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewAdapter;
import com.belnelia.tvliveremote.pages.launcher.adapter.CommonRecyclerViewHolder;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;

import java.util.List;

public class LiveIepgGroupAdapter extends CommonRecyclerViewAdapter<VideoTypeTwo> {

    public LiveIepgGroupAdapter(Context context) {
        super(context);
    }

    public LiveIepgGroupAdapter(Context context, List<VideoTypeTwo> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // viewType is ignored, so every group row shares one layout.
        return R.layout.item_live_group;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, VideoTypeTwo item, int position) {
        // Only the title is bound here.
        helper.getHolder().setText(R.id.title, item.getVideoTypeName());
    }
}

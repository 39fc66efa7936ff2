/*
 * Shows hot programs as tiles of a single type, each with the program name and its image URL from
 * getImgV. An empty URL shows the local logo instead, and recycled holders have their image
 * cleared.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramInfo;

import java.util.List;

public class HotVideoAdapter extends CommonRecyclerViewAdapter<HotProgramInfo> {

    public HotVideoAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_hot_play;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItemHolder(final CommonRecyclerViewHolder helper, HotProgramInfo item, int position) {
        // With no image URL, the local logo is set directly instead of being requested through
        // showImage.
        if(TextUtils.isEmpty(item.getImgV())){
            helper.getHolder().setText(R.id.title, item.getName()).
            setImageResource(R.id.image, R.drawable.launcher_item_logo);
        }else{
            helper.getHolder().setText(R.id.title, item.getName()).
            showImage(R.id.image, item.getImgV(), R.drawable.launcher_item_logo);
        }
    }

    @Override
    public void setDatas(List<HotProgramInfo> datas) {
        super.setDatas(datas);
    }

	@Override
	public void onViewRecycled(CommonRecyclerViewHolder holder) {
		// Clears the image view's load before recycling so that the next item bound to this holder
		// starts clean.
		holder.getHolder().clearCache((ImageView)holder.getHolder().getView(R.id.image));
		super.onViewRecycled(holder);
	}
}

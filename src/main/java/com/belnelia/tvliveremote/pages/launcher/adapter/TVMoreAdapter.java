/*
 * Binds a flat list of programs to normal tiles in a single grid section; every item uses the same
 * layout and view type. Unlike the sectioned adapter, it takes the content from the bound item
 * itself. Clicks are not handled here.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;

import java.util.List;

public class TVMoreAdapter extends CommonRecyclerViewAdapter<Program> {
    private static final String TAG = TVAdapter.class.getSimpleName();
    public static final String TYPE_RECOMMEND= "recommend";

    public TVMoreAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_tv_normal;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, Program item, int position) {
        View itemView = helper.itemView;

        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // All tiles belong to section 0, and each spans 2 rows by 3 columns.
        lp.sectionIndex = 0;
        lp.rowSpan = 2;
        lp.colSpan = 3;
        // The bound item is passed on directly, so this adapter's own data list is the source of
        // content.
        setItemData(helper, position,item);
        itemView.setLayoutParams(lp);
    }

    private void setItemData(CommonRecyclerViewHolder helper, int position,Program program) {
        try {
            // A null item sets nothing, so a recycled holder keeps whatever it showed before.
            if(program != null) {
                if (program != null) {
                    helper.getHolder()
                            .showImage(R.id.image,program.getImgHBig(),R.drawable.launcher_item_logo_horizontal)
                            .showImage(R.id.channelLogo,program.getChannelLogo(),0)
                            .setText(R.id.title, program.getName() )
                            .setText(R.id.desc, program.getSummary());
                    String channelName = program.getChannelName();
                    // Channel names containing the tag in all-upper or all-lower case get a logo
                    // background, and others get a transparent one.
                    if(!TextUtils.isEmpty(channelName) && (channelName.contains("CCTV") || channelName.contains("cctv"))) {
                        helper.getHolder().setBackgroundResource(R.id.channelLogo,R.drawable.channel_logo_bg);
                    } else {
                        helper.getHolder().setBackgroundResource(R.id.channelLogo,R.drawable.transparent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    @Override
    public void setDatas(List<Program> datas) {
        super.setDatas(datas);
    }



    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        // The main image view is handed to clearCache before the base class recycles the holder.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }
}

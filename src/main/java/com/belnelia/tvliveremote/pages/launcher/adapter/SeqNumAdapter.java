/*
 * Shows a source's episodes as a grid of labelled cells and starts playback when one is clicked.
 * Binding sets each cell's label and a key listener that, at the top or bottom edge, posts a
 * DetailSeqNumFocusEvent on EventBus so focus can leave the grid. The edge is judged from the
 * index last given to onItemSelect, compared with the count passed to the constructor. onItemClick
 * builds the player intent from the clicked SourceInfo, the given LibraryVideoInfo, and the
 * fromType and movie id set beforehand, recording the video in play history first.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.base.util.DESCoder;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.DetailSeqNumFocusEvent;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.SourceInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SeqNumAdapter extends CommonRecyclerViewAdapter<SourceInfo> {
    private static final String TAG = "SeqNumAdapter";
    /**
     * Kept as an Activity for starting VideoActivity; it hides the mContext field inherited from
     * the base adapter.
     */
    private Activity mContext;
    /**
     * Index last passed to onItemSelect; compared with 0 and parentCount - 1 to detect the top and
     * bottom edges.
     */
    private int curParentPosition = 0;
    private int parentCount = 0;
    private int parentPosition = 0;

    private String fromType = "";
    private String moviedId = "";

    public SeqNumAdapter(Activity context, int count) {
        super(context);
        mContext = context;
        parentCount = count;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_seq_num_grid;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItemHolder(final CommonRecyclerViewHolder helper, SourceInfo item, final int position) {
        // Spaces and line breaks are removed from the description for the label; onItemClick
        // strips it the same way when building the title.
        helper.getHolder().setText(R.id.seq_num, item.getDesc().replace(" ", "").replace("\n", ""));

        helper.getHolder().getConvertView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down presses count. At the last index, DPAD_DOWN posts event type 1; at
                // index 0, DPAD_UP posts type 0; both are consumed. All other keys return false,
                // so normal focus movement applies. With parentCount 3, DOWN is intercepted only
                // when curParentPosition is 2.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (curParentPosition == (parentCount - 1)) {
                            DetailSeqNumFocusEvent detailSeqNumFocusEvent = new DetailSeqNumFocusEvent();
                            detailSeqNumFocusEvent.setType(1);
                            EventBus.getDefault().post(detailSeqNumFocusEvent);
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (curParentPosition == 0) {
                            DetailSeqNumFocusEvent detailSeqNumFocusEvent = new DetailSeqNumFocusEvent();
                            detailSeqNumFocusEvent.setType(0);
                            EventBus.getDefault().post(detailSeqNumFocusEvent);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    public void onItemClick(int pos, LibraryVideoInfo libraryVideoInfo) {
        String url = getItem(pos).getHref();

        // The title joins the video name and the cleaned episode label with four spaces, and is
        // passed through DESCoder before it goes into the intent.
        String videoTitle = libraryVideoInfo.getName() + "    " + getItem(pos).getDesc().replace(" ", "").replace("\n", "");

        String titleVideo = DESCoder.getInstance().ebotongEncrypto(videoTitle);

        Intent intent = new Intent();
        intent.setClass(mContext, VideoActivity.class);
        intent.putExtra("title", titleVideo);
        intent.putExtra("url", url);
        intent.putExtra("useIJK", "true");
        intent.putExtra("reStart", false);
        intent.putExtra("fromType", fromType);
        intent.putExtra("movieId", moviedId);
        // The history entry is written before the player activity is started.
        PlayHistoryManager.addOrUpdate(libraryVideoInfo);
        mContext.startActivity(intent);
    }

    public void onItemSelect(int postion) {
        curParentPosition = postion;
    }

    public void setParentPosition(int position) {
        this.parentPosition = position;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setMoviedId(String moviedId) {
        this.moviedId = moviedId;
    }

    @Override
    public void setDatas(List<SourceInfo> datas) {
        super.setDatas(datas);
    }

    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) { // 该方法在item滚动出界时会回调
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }

}

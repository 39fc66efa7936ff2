/*
 * Runs the launcher's channel grid page. On view creation it seeds the adapter with 12 placeholder
 * channels and lays them out in a vertical metro grid. The host can then push hot channels, ad
 * posters, a QR bitmap and channel history into the adapter at any time. Items 3 and 11 are ad
 * slots: poster updates refresh only those two items, and clicks on them open a QR code dialog for
 * the matching poster link, while other clicks go to the adapter. A fast-back request scrolls to
 * the top, and the scroll listener keeps doing so until the first visible item is 0.
 */
package com.belnelia.tvliveremote.pages.launcher.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.ChannelAdapter;
import com.belnelia.tvliveremote.pages.launcher.data.MockDatas;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.portal.QRCodeFragment;
import com.belnelia.tvliveremote.pages.portal.QRCodePresenter;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 频道页
 */
public class ChannelFragment extends BaseFragment implements OnFastBackListener {

    private static final String TAG = "ChannelFragment";

    private TvRecyclerView mRecyclerView;
    /**
     * Created with the application context when the fragment is constructed, so the setters below
     * work even before the view exists.
     */
    private ChannelAdapter mAdapter = new ChannelAdapter(BaseApplication.getContext());
    /**
     * Poster list used by clicks on the ad slots: index 0 serves item 3 and index 1 serves item
     * 11.
     */
    private List<VideoInfo> mAdPosters;
    /**
     * Set by onFastBack and cleared by the scroll listener once the grid has reached item 0.
     */
    private boolean isFastBack = false;
    /**
     * Item view that is currently flashing. The weak reference does not stop that view from being
     * garbage-collected, so the reference can later be empty.
     */
    private WeakReference<FlashRelativeLayout> flashView;

    /**
     * Replaces the hot channel list and redraws the whole grid, since any item may change.
     */
    public void setmHotChannelList(List<ChannelInfo> mHotChannelList) {
        mAdapter.setmHotChannelList(mHotChannelList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the list for click handling; unlike notifyAdPoster, it neither passes the list
     * to the adapter nor redraws the grid.
     */
    public void setmAdPosters(List<VideoInfo> mAdPosters) {
        this.mAdPosters = mAdPosters;
    }

    /**
     * Stores the posters for clicks, hands them to the adapter, and redraws only the two ad slots
     * (items 3 and 11).
     */
    public void notifyAdPoster(List<VideoInfo> videoInfos) {
        this.mAdPosters = videoInfos;
        if (null != mAdapter) {
            mAdapter.setAdPoster(videoInfos);
            mAdapter.notifyItemChanged(3);
            mAdapter.notifyItemChanged(11);
        }
    }

    /**
     * A null bitmap is ignored, so the adapter keeps its previous QR image.
     */
    public void notifyQrCode(Bitmap bitmap) {
        if (null != mAdapter && bitmap != null) {
            mAdapter.notifyQrCodeBitmap(bitmap);
        }
    }

    /**
     * With reset true the given history replaces the adapter's history; otherwise it is appended
     * to it.
     */
    public void notifyChannelHistory(List<ChannelInfo> channelHistory, boolean reset) {
        if (null != mAdapter) {
            if (reset) {
                mAdapter.setmChannelHistory(channelHistory);
            } else {
                mAdapter.addChannelHistory(channelHistory);
            }
        }
    }

    public static ChannelFragment newInstance() {
        ChannelFragment fragment = new ChannelFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置TvRecyclerView参数
        try {
            // 设置RecyclerView的布局
            mRecyclerView = view.findViewById(R.id.list);
            // Twelve mock channels fill the grid so it has items to show before real data arrives.
            mAdapter.setDatas(MockDatas.getMockChannelInfo(12));
            MetroGridLayoutManager layoutManager = new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 72);
            mRecyclerView.setLayoutManager(layoutManager);
            // The same margin dimension is used for both spacing arguments.
            mRecyclerView.setSpacingWithMargins((int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin), (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // Each scroll state change during fast back issues another smooth scroll to 0.
                    // Example: if item 20 is first visible, the grid scrolls again; once item 0 is
                    // first visible, it scrolls one last time and clears the flag.
                    if (isFastBack) {
                        int position = mRecyclerView.getFirstVisiblePosition();
                        if (position == 0) {
                            mRecyclerView.smoothScrollToPosition(0);
                            isFastBack = false;
                        } else {
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // Redraws the two ad-poster slots now that the adapter is attached.
            mAdapter.notifyItemChanged(3);
            mAdapter.notifyItemChanged(11);

            setListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause *** ");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_launcher_grid;
    }

    private void setListener() {
        setScrollListener(mRecyclerView);

        // 列表项单击运行事件
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Moves the inherited focus border onto the newly selected item.
                onMoveFocusBorder(itemView, R.id.focus_border);
                // Stops the previous item's flash before starting the new one, so at most one item
                // flashes at a time.
                if (flashView != null && flashView.get() != null) {
                    flashView.get().flash(false);
                }
                FlashRelativeLayout newView = itemView.findViewById(R.id.flash);
                if (newView != null) {
                    newView.flash(true);
                    flashView = new WeakReference<>(newView);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Ad slot clicks: item 3 always uses poster 0, while item 11 needs at least two
                // posters. For example, with one poster, a click on item 11 does nothing. No
                // dialog opens when the list is null or empty, or when the chosen poster has no
                // link.
                if (position == 3 || position == 11) {
                    if (null != mAdPosters && !mAdPosters.isEmpty()) {
                        VideoInfo videoInfo = null;
                        if (position == 3) {
                            videoInfo = mAdPosters.get(0);
                        } else if (mAdPosters.size() > 1 && position == 11) {
                            videoInfo = mAdPosters.get(1);
                        }
                        if (null != videoInfo && !TextUtils.isEmpty(videoInfo.getLink())) {
                            QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance();
                            // The QR dialog fragment is passed to the presenter as its view,
                            // together with the poster link and the big QR size from resources.
                            QRCodePresenter qrCodePresenter = new QRCodePresenter(UseCaseHandler.getInstance(), qrCodeFragment, new GetQrcode()
                                    , videoInfo.getLink(), (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_big_qrcode_size));
                            qrCodeFragment.show(ChannelFragment.this.getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_QRCODE_TAG");
                        }
                    }
                } else {
                    try {
                        // Other positions are handled by the adapter; an exception there is
                        // printed rather than allowed to crash the launcher.
                        mAdapter.onItemClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 列表获取焦点事件(移动选择框动画)
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus border is shown only while the grid itself holds focus.
                mFocusBorder.setVisible(hasFocus);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFastBack() {
        // The first smooth scroll starts the motion, and the scroll listener repeats it until item
        // 0 is reached.
        isFastBack = true;
        mRecyclerView.smoothScrollToPosition(0);
    }
}

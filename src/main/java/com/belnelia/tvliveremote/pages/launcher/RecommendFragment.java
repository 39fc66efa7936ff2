/*
 * Shows the launcher's recommend grid: a vertical metro-style TvRecyclerView whose adapter gets
 * banner and recommend program lists that the caller sets before the view is built. Two adapter
 * positions are special. Item 2 shows a QR-code poster and item 7 an ad poster; the notify methods
 * update and redraw them in place, and clicking either opens a QR-code dialog for the poster link.
 * Every other click goes to the adapter. onFastBack starts a scroll to the top, and a scroll
 * listener keeps driving it until the first visible item is position 0.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.RecommendMetroAdapter;
import com.belnelia.tvliveremote.pages.launcher.data.MockDatas;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.portal.QRCodeFragment;
import com.belnelia.tvliveremote.pages.portal.QRCodePresenter;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

/**
 * 首页 推荐 Fragment
 */

public class RecommendFragment extends BaseFragment implements OnFastBackListener {
    private static final String TAG = "RecommendFragment";
    /**
     * Created with the fragment, so the notify methods can store poster data in it even before
     * onViewCreated attaches it to the list.
     */
    private RecommendMetroAdapter mAdapter = new RecommendMetroAdapter(BaseApplication.getContext());

    private TvRecyclerView mRecyclerView;

    private VideoInfo mAdPoster;
    private VideoInfo mQrCodePoster;

    private List<BannerProgram> mBannerPrograms;
    private List<RecommendPrograms> mRecommendPrograms;

    /**
     * Set by onFastBack and cleared by the scroll listener once the list's first visible position
     * is 0.
     */
    private boolean isFastBack = false;


    /**
     * Call this and setRecommendPrograms before the view is created, because onViewCreated hands
     * both lists to the adapter.
     */
    public void setBannerPrograms(List<BannerProgram> bannerPrograms) {
        mBannerPrograms = bannerPrograms;
    }

    public void setRecommendPrograms(List<RecommendPrograms> recommendPrograms) {
        mRecommendPrograms = recommendPrograms;
    }

    /**
     * Stores the poster for the click handler and refreshes adapter position 2, the QR-code tile.
     */
    public void notifyQrCodePoster(VideoInfo videoInfo) {
        this.mQrCodePoster = videoInfo;
        if (mAdapter != null) {
            mAdapter.setmQrCodePoster(videoInfo);
            mAdapter.notifyItemChanged(2);
        }
    }

    public void notifyQrCode(Bitmap bitmap) {
        if (mAdapter != null) {
            mAdapter.setQrCodeBitmap(bitmap);
            mAdapter.notifyItemChanged(2);
        }
    }

    /**
     * Follows the same pattern as the QR poster but for adapter position 7, the ad tile; the
     * stored value decides whether clicking it opens a dialog.
     */
    public void notifyAdPoster(VideoInfo adPoster) {
        this.mAdPoster = adPoster;
        if (mAdapter != null) {
            mAdapter.setAdPoster(adPoster);
            mAdapter.notifyItemChanged(7);
        }
    }

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
            // The count is nine per recommend list plus eight, e.g. 3 lists give 3 * 9 + 8 = 35; a
            // null recommend list throws here, and the catch below then skips the rest of setup.
            mAdapter.setDatas(MockDatas.getDatas(mRecommendPrograms.size() * 9 + 8));
            mAdapter.setDatas(mBannerPrograms, mRecommendPrograms);

            // getDimension supplies one int per recommend list plus one.
            MetroGridLayoutManager layoutManager = new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, getDimension());
            mRecyclerView.setLayoutManager(layoutManager);

            MetroTitleItemDecoration titleItemDecoration = new MetroTitleItemDecoration(mAdapter);
            mRecyclerView.addItemDecoration(titleItemDecoration);
            mRecyclerView.setSpacingWithMargins((int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                    (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));
            mRecyclerView.setAdapter(mAdapter);

            // While a fast back is pending, each scroll-state change reissues the scroll to 0;
            // once position 0 is first visible the flag is cleared, so later scrolling is no
            // longer pulled back to the top.
            mRecyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (isFastBack) {
                        int firstVisiblePosition = mRecyclerView.getFirstVisiblePosition();
                        if (firstVisiblePosition != 0) {
                            mRecyclerView.smoothScrollToPosition(0);
                        } else {
                            mRecyclerView.smoothScrollToPosition(0);
                            isFastBack = false;
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // Redraws the two poster tiles so that values stored by the notify methods before the
            // adapter was attached are shown.
            mAdapter.notifyItemChanged(2);
            mAdapter.notifyItemChanged(7);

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

    /**
     * Builds an array whose length is the number of recommend lists plus one, with every entry 36,
     * e.g. 3 lists give {36, 36, 36, 36}.
     */
    private int[] getDimension() {
        int[] dimension = new int[mRecommendPrograms.size() + 1];
        for (int i = 0; i < dimension.length; i++) {
            dimension[i] = 36;
        }
        return dimension;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_launcher_grid;
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Moves the focus border inherited from BaseFragment onto the selected tile, with
                // factors 1.1 and 1.0.
                onMoveFocusBorder(itemView, 1.1f, 1.0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Positions 2 and 7 open a QR-code dialog only when the stored poster has a
                // non-empty link; otherwise the click does nothing.
                if (position == 2) {
                    if (mQrCodePoster != null && !TextUtils.isEmpty(mQrCodePoster.getLink())) {
                        QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance();
                        // The presenter is given the dialog as its view, the poster link and the
                        // big QR size in pixels; the dialog is then shown under a fixed tag.
                        new QRCodePresenter(UseCaseHandler.getInstance(), qrCodeFragment, new GetQrcode(),
                                mQrCodePoster.getLink(), (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_big_qrcode_size));
                        qrCodeFragment.show(getFragmentManager(), "com.belnelia.tvliveremote.pages" + ".DIALOG_QRCODE_TAG");
                    }
                } else if (position == 7) {
                    if (mAdPoster != null && !TextUtils.isEmpty(mAdPoster.getLink())) {
                        QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance();
                        new QRCodePresenter(UseCaseHandler.getInstance(), qrCodeFragment, new GetQrcode(),
                                mAdPoster.getLink(), (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_big_qrcode_size));
                        qrCodeFragment.show(getFragmentManager(), "com.belnelia.tvliveremote.pages" + ".DIALOG_QRCODE_TAG");
                    }
                } else {
                    try {
                        // Exceptions from the adapter's click handling are printed and not
                        // rethrown.
                        mAdapter.onItemClick(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the focus border whenever the list loses focus and shows it again when
                // focus returns.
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
        // Sets the flag first so that the scroll listener keeps steering toward position 0 after
        // this first scroll.
        isFastBack = true;
        mRecyclerView.smoothScrollToPosition(0);
    }
}

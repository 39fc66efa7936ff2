/*
 * Launcher tab that lays the recommend bits out as a vertical metro grid, one section per bit. The
 * programme list can arrive before or after the view exists: setRecommendPrograms stores it, and
 * showRecommendPrograms runs from whichever of it or onViewCreated comes second. Selecting a tile
 * moves the shared focus border and moves the flash effect from the previous tile to the new one.
 * onFastBack starts a smooth scroll to the top, and the scroll listener keeps repeating it until
 * the first row is visible.
 */
package com.belnelia.tvliveremote.pages.launcher.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.TVAdapter;
import com.belnelia.tvliveremote.pages.launcher.data.MockDatas;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 电视报页: one titled section per recommend bit, each with its programs and a "more" tile
 * (TVAdapter).
 */
public class TVFragment extends BaseFragment implements OnFastBackListener {

    private static final String TAG = "TVFragment";

    /**
     * Lanes of each section: three 3-lane tiles a row, as on the "more" screen.
     */
    private static final int SECTION_LANES = 9;

    private TvRecyclerView mRecyclerView;
    /**
     * Made once per fragment with the application context and kept across view rebuilds;
     * showRecommendPrograms attaches it to each new list.
     */
    private TVAdapter mAdapter = new TVAdapter(BaseApplication.getContext());
    private List<RecommendPrograms> mRecommendPrograms;
    /**
     * Set by onFastBack and cleared by the scroll listener once position 0 is the first visible
     * one.
     */
    private boolean isFastBack = false;
    /**
     * The tile whose flash is on; it is held weakly so a recycled or removed tile view is not kept
     * alive.
     */
    private WeakReference<FlashRelativeLayout> flashView;

    public static TVFragment newInstance() {
        return new TVFragment();
    }

    /**
     * Kept for the view; shown at once when the view exists already.
     */
    public void setRecommendPrograms(List<RecommendPrograms> recommendPrograms) {
        mRecommendPrograms = recommendPrograms;
        // Null before onViewCreated and after onDestroyView; in that case onViewCreated shows the
        // stored list later.
        if (mRecyclerView != null) {
            showRecommendPrograms();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_launcher_grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
        mRecyclerView.addItemDecoration(new MetroTitleItemDecoration(mAdapter));
        mRecyclerView.setSpacingWithMargins((int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // As on the other tabs: scroll to 0 again on each state change until the top is
                // reached.
                if (isFastBack) {
                    mRecyclerView.smoothScrollToPosition(0);
                    // Without this check, every later scroll state change would restart the scroll
                    // to the top.
                    if (mRecyclerView.getFirstVisiblePosition() == 0) {
                        isFastBack = false;
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        setListener();
        if (mRecommendPrograms != null) {
            showRecommendPrograms();
        }
    }

    /**
     * Each recommend bit takes TVAdapter.COUNT_BODY positions and one section of the layout.
     */
    private void showRecommendPrograms() {
        LogUtil.d(TAG, "recommend programs:" + mRecommendPrograms.size());
        // Example: three bits give sections {9, 9, 9}, so the layout manager gets three sections
        // of nine lanes each.
        int[] sections = new int[mRecommendPrograms.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = SECTION_LANES;
        }
        mAdapter.setRecommendDatas(mRecommendPrograms);
        // The list has one entry per position, 3 * COUNT_BODY for three bits, matching the
        // sections; the programmes themselves go in through setRecommendDatas.
        mAdapter.setDatas(MockDatas.getDatas(mRecommendPrograms.size() * TVAdapter.COUNT_BODY));
        mRecyclerView.setLayoutManager(new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, sections));
        // The first call on a view attaches the adapter; later calls on the same view only refresh
        // it.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, R.id.focus_border);
                // The previous tile's flash is turned off before the new one lights, so through
                // this path at most one tile flashes.
                if (flashView != null && flashView.get() != null) {
                    flashView.get().flash(false);
                }
                FlashRelativeLayout newView = (FlashRelativeLayout) itemView.findViewById(R.id.flash);
                if (newView != null) {
                    newView.flash(true);
                    flashView = new WeakReference<>(newView);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                mAdapter.onItemClick(position);
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike onMoveFocusBorder this does not check mFocusBorder for null, so the host
                // must be a FocusBorderHelper.
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so setRecommendPrograms and onFastBack know the view is gone and leave the work
        // to the next onViewCreated.
        mRecyclerView = null;
    }

    @Override
    public void onFastBack() {
        if (mRecyclerView != null) {
            // Done only while a view exists; the flag hands the rest of the scroll to the listener
            // set in onViewCreated.
            isFastBack = true;
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}

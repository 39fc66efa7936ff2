/*
 * Fragment showing the banner programs in a focus-driven TvRecyclerView grid. The list must be
 * handed over with setBannerPrograms before the view is created, because onViewCreated passes it
 * to the adapter only once. Focus moves place a border around the selected item, and clicks are
 * handed to the adapter.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.BannerAdapter;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

public class BannerFragment extends BaseFragment {

    private static final String TAG = "BannerFragment";
    private TvRecyclerView mRecyclerView;
    private BannerAdapter mAdapter;



    /**
     * Read only in onViewCreated; assigning it later does not reach an adapter that is already
     * built.
     */
    private List<BannerProgram> mBannerPrograms;

    public static BannerFragment newInstance()
    {
        // The arguments bundle is empty; the data arrives through setBannerPrograms instead.
        Bundle args = new Bundle();
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public int getLayoutId() {
        return R.layout.layout_banner_grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
        // The same margin dimension is used for both spacing values, truncated from float pixels
        // to int.
        mRecyclerView.setSpacingWithMargins((int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));

        mAdapter = new BannerAdapter(getContext(),mRecyclerView);
        mAdapter.setDatas(mBannerPrograms);
        mRecyclerView.setAdapter(mAdapter);

        setListener();
    }

    private void setListener() {
        // The scroll listener setup comes from BaseFragment.
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Moves the focus border onto the selected item, passing factors 1.1 and 1 to
                // BaseFragment.
                onMoveFocusBorder(itemView, 1.1f, 1f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The adapter resolves the clicked item from its position, so this fragment does
                // no lookup of its own.
                mAdapter.onItemClick(position);
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i(TAG, "banner hasFocus:" + hasFocus + ",view:" + v);
                if (hasFocus) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }
            }
        });
    }


    public void setBannerPrograms(List<BannerProgram> bannerPrograms) {
        this.mBannerPrograms = bannerPrograms;
    }



}

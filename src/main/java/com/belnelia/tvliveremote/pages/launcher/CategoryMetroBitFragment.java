/*
 * Shows one category's programs in a vertical metro grid that a TV remote moves focus through, and
 * opens a program's detail screen on click. Data may arrive through setDatas or addDatas before
 * the view exists. For that reason, onViewCreated builds the adapter from whatever mDatas already
 * holds, and later calls go straight to the adapter. Selecting one of the last four items reports
 * its position to an OnMoveFocusListener, which can hand the next batch back through addDatas.
 * onFastBack and the scroll listener share the isFastBack flag to bring the list back to the top.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CategoryMetroAdapter;
import com.belnelia.tvliveremote.pages.launcher.focus.OnMoveFocusListener;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.launcher.model.dto.CategoryProgram;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

public class CategoryMetroBitFragment extends BaseFragment implements OnFastBackListener {
    private static final String TAG = CategoryMetroBitFragment.class.getSimpleName();

    /**
     * Set in onViewCreated and cleared in onDestroyView, where mAdapter is also cleared, so
     * afterwards setDatas and addDatas only store data.
     */
    TvRecyclerView mRecyclerView;

    private CategoryMetroAdapter mAdapter;
    private MetroTitleItemDecoration mItemDecoration;
    private List<CategoryProgram> mDatas;

    private OnMoveFocusListener onMoveFocusListener;
    /**
     * Lets the anonymous item listener pass this fragment to onMoveFocusListener. It is assigned
     * in onViewCreated before setListener runs.
     */
    private CategoryMetroBitFragment myFragment;

    private String tag;

    private static final String TYPE = "category";

    private final int INDEX_COUNT = 2;

    private String mId;

    /**
     * Set by onFastBack and cleared by the scroll listener once the first visible item is position
     * 0.
     */
    private boolean isFastBack = false;

    public static CategoryMetroBitFragment newInstance() {
        CategoryMetroBitFragment fragment = new CategoryMetroBitFragment();
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
        mAdapter = new CategoryMetroAdapter(getContext(), mDatas);

        // Both entries become 36, so the layout manager receives {36, 36}.
        int[] counts = new int[INDEX_COUNT];
        for (int i = 0; i < INDEX_COUNT; i++) {
            counts[i] = 36;
        }
        MetroGridLayoutManager layoutManager = new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, counts);
        mRecyclerView.setLayoutManager(layoutManager);
        mItemDecoration = new MetroTitleItemDecoration(mAdapter);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setSpacingWithMargins(
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setFastScrollEnable(true);
        // While isFastBack is set, every scroll-state change issues another smooth scroll to
        // position 0, so the list keeps moving until the top is visible. The flag is cleared only
        // when getFirstVisiblePosition returns 0.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isFastBack) {
                    int firstVisibleItemPosition = mRecyclerView.getFirstVisiblePosition();
                    if (firstVisibleItemPosition != 0) {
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
        myFragment = this;
        setListener();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setOnMoveFocusListener(OnMoveFocusListener onMoveFocusListener) {
        this.onMoveFocusListener = onMoveFocusListener;
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.1f, 1.0f);
                // With 40 items, positions 36 through 39 notify the listener. With four or fewer
                // items, every position does. It fires on each such selection, not just once.
                if (onMoveFocusListener != null
                        && position >= mAdapter.getItemCount() - 4) {
                    LogUtil.d(TAG, "slide to end");
                    //焦点接近列表末尾时通知监听器
                    onMoveFocusListener.onMoveFocus(myFragment, tag, position);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Passes fromType "category", this fragment's mId as the source id, the clicked
                // program's id, a null category and empty icon and name strings.
                LauncherUtil.showDetails(
                        TYPE,
                        mId,
                        mDatas.get(position).getId(),
                        null,
                        "",
                        ""
                );
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_metro_grid;
    }

    /**
     * The adapter is refreshed only if the view already exists; otherwise onViewCreated picks up
     * mDatas.
     */
    public void setDatas(List<CategoryProgram> datas) {
        this.mDatas = datas;
        if (mAdapter != null) {
            mAdapter.setDatas(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The first batch, when mDatas is null, behaves like setDatas. Later batches go to the adapter
     * only while the list holds fewer than totalCount items: 72 of 100 appends, 100 of 100 drops
     * the batch. This branch leaves mDatas unchanged.
     */
    public void addDatas(List<CategoryProgram> datas, int totalCount) {
        if (mDatas == null) {
            this.mDatas = datas;
            if (mAdapter != null) {
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if(mAdapter != null && mRecyclerView.getItemCount() < totalCount) {
                mAdapter.appendDatas(datas);
            }
        }
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getStringId() {
        return mId;
    }

    /**
     * Detaches the adapter, layout manager, scroll listeners and item decoration before dropping
     * the references, so the recycler view no longer points at them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.removeItemDecoration(mItemDecoration);
            mRecyclerView = null;
        }
        mAdapter = null;
    }

    public void setFragmentTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentTag() {
        return tag;
    }

    /**
     * Starts the return to the top; the scroll listener continues it through later state changes.
     * The view must exist, because mRecyclerView is used directly.
     */
    @Override
    public void onFastBack() {
        isFastBack = true;
        mRecyclerView.smoothScrollToPosition(0);
    }
}

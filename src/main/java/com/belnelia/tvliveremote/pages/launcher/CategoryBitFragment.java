/*
 * Fragment showing one page of category programs in a TvRecyclerView grid, built the same way as
 * the banner grid. The data and a type must be set before onViewCreated, which passes both to a
 * CategoryBitAdapter once. CategoryFragment uses type 1 for its first page and type 2 for later
 * ones. Selecting an item moves the focus border, and clicking an item opens the details for its
 * id.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.CategoryBitAdapter;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.CategoryProgram;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

public class CategoryBitFragment extends BaseFragment {

    private static final String TAG = "CategoryBitFragment";
    private TvRecyclerView mRecyclerView;
    private CategoryBitAdapter mAdapter;


    /**
     * Page slice set by setDatas; item clicks index into it by position.
     */
    private List<CategoryProgram> mDatas;

    /**
     * Type given to the adapter; stays 2 unless setType is called before the view is created.
     */
    private int mType = 2;

    public void setDatas(List<CategoryProgram> mDatas) {
        this.mDatas = mDatas;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public static CategoryBitFragment newInstance() {
        Bundle args = new Bundle();
        CategoryBitFragment fragment = new CategoryBitFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        // Reuses the banner grid layout, which supplies the R.id.list view looked up below.
        return R.layout.layout_banner_grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setSpacingWithMargins((int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));

        // The adapter is constructed with mType, so calling setType after this point does not
        // affect it.
        mAdapter = new CategoryBitAdapter(getContext(), mRecyclerView, mType);
        mAdapter.setDatas(mDatas);
        mRecyclerView.setAdapter(mAdapter);

        setListener();
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.1f, 1f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                try {
                    // The clicked item's id goes to LauncherUtil.showDetails with null as the
                    // second argument; a null list, an out-of-range position or any failure inside
                    // showDetails is caught and only printed.
                    LauncherUtil.showDetails(mDatas.get(position).getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i(TAG, "CategoryBit hasFocus:" + hasFocus + ",view:" + v);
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


}

/*
 * Displays one recommended category as a titled grid of programs inside the launcher pager. The
 * owner must call setDatas and setCategory before the view is created, because onViewCreated reads
 * both fields once to fill the title and the adapter. Clicking an item opens its detail screen,
 * and selecting an item moves the shared focus border onto it.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.RecommendBitAdapter;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

public class RecommendBitFragment extends BaseFragment {

    private static final String TAG = "RecommendBitFragment";

    private TvRecyclerView mRecyclerView;
    private RecommendBitAdapter mAdapter;
    private View mTitleLayout;
    private TextView mTitle;

    private List<Program> mDatas;
    private String mCategory;

    /**
     * Attaches an empty argument Bundle; all real input comes through the setters.
     */
    public static RecommendBitFragment newInstance() {
        Bundle args = new Bundle();
        RecommendBitFragment fragment = new RecommendBitFragment();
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

        mTitleLayout = view.findViewById(R.id.item_title_layout);
        // The title is always made visible on creation, and showTitle and hideTitle toggle it
        // afterwards.
        mTitleLayout.setVisibility(View.VISIBLE);
        mTitle = (TextView) view.findViewById(R.id.item_title);
        mTitle.setText(mCategory);
        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setSpacingWithMargins(
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin),
                (int) view.getContext().getResources().getDimension(R.dimen.launcher_item_margin));
        // The adapter gets the recycler view as well as the context, and its data is set before it
        // is attached.
        mAdapter = new RecommendBitAdapter(getContext(), mRecyclerView);
        mAdapter.setDatas(mDatas);
        mRecyclerView.setAdapter(mAdapter);
        setListener();
    }

    public void showTitle() {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so the grid below does not shift. Both
     * toggles do nothing before the view exists.
     */
    public void hideTitle() {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setListener() {
        setScrollListener(mRecyclerView);

        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, 1.1f, 1.0f);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // An invalid position or a null list is caught and printed rather than crashing.
                // The older overload passes only the asset id and a null category.
                try {
                    LauncherUtil.showDetails(mDatas.get(position).getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logs every focus change together with the view involved.
                LogUtil.i(TAG, "RecommendBit hasFocus:" + hasFocus + ",view:" + v);
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200);
                }
            }
        });
    }


    /**
     * Only stores the list; a call after onViewCreated does not reach the adapter.
     */
    public void setDatas(List<Program> datas) {
        this.mDatas = datas;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

}

/*
 * Lays out a recommendation grid in which position 0 is a large banner with a summary and every
 * other position is a small banner. setDatas gives the base class a fixed list of nine null
 * placeholders and keeps the real programs in mDatas, which binding reads by position. Each bind
 * also sets the item's spans for a SpannableGridLayoutManager, swapping rows and columns when the
 * list scrolls horizontally.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SpannableGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendBitAdapter extends CommonRecyclerViewAdapter<Program> {

    /**
     * TYPE_HEAD and TYPE_BODY are view-type keys that getItemLayoutId maps to the big and small
     * banner layouts.
     */
    private final static int TYPE_HEAD = 9; // 首页,全屏推荐
    private final static int TYPE_BODY = 12; // 中间推荐
    /**
     * Number of placeholder slots handed to the base class.
     */
    private static final int POSTER_COUNT = 9;
    /**
     * Real programs read during binding; null until setDatas is called.
     */
    private List<Program> mDatas;
    private List<Program> mockDatas = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public RecommendBitAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        // Kept so each bind can ask its layout manager for the scroll direction.
        mRecyclerView = recyclerView;
        // The constructor is the only caller shown, so the placeholder list holds nine entries.
        initMockDatas();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case TYPE_HEAD:
                layoutId = R.layout.item_banner_big;
                break;
            default:
                layoutId = R.layout.item_banner_small;
                break;
        }
        return layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (position) {
            case 0:
                type = TYPE_HEAD;
                break;
            default:
                type = TYPE_BODY;
                break;
        }
        return type;
    }

    @Override
    public void onBindItemHolder(final CommonRecyclerViewHolder helper, Program item, final int position) {

        try {
            // Content comes from mDatas by position, not from item. If mDatas is null or shorter
            // than the position, the exception is caught below and only the span step runs.
            Program program = mDatas.get(position);
            helper.getHolder().setText(R.id.title, program.getName())
                    .showImage(R.id.image, program.getImgHBig(), 0);
            if (position == 0) {
                helper.getHolder().setText(R.id.desc, program.getSummary());
                // Chapter values above 10000000 are shown as an issue number with the first four
                // digits dropped, e.g. 12345678 becomes "更新至5678期". Smaller positive values show
                // as an episode count, and zero or less hides the corner badge.
                if (program.getLastChapter() > 10000000) {
                    String content = program.getLastChapter() + "";
                    content = content.substring(4);
                    helper.getHolder().setText(R.id.item_corner_title, "更新至" + content + "期");
                    helper.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
                } else if (program.getLastChapter() > 0) {
                    helper.getHolder().setText(R.id.item_corner_title, "更新至" + program.getLastChapter() + "集");
                    helper.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
                } else {
                    helper.getHolder().setVisibility(R.id.item_corner_layout, View.GONE);
                }
            } else {
                // Small banners apply the same chapter rule, but they write to the description
                // line instead of a corner badge.
                if (program.getLastChapter() > 10000000) {
                    String content = program.getLastChapter() + "";
                    content = content.substring(4);
                    helper.getHolder().setText(R.id.desc, "更新至" + content + "期");
                    helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                } else if (program.getLastChapter() > 0) {
                    helper.getHolder().setText(R.id.desc, "更新至" + program.getLastChapter() + "集");
                    helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                } else {
                    helper.getHolder().setVisibility(R.id.desc, View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View itemView = helper.itemView;
        // The cast below assumes the item's layout params come from SpannableGridLayoutManager.
        final boolean isVertical = mRecyclerView.getLayoutManager()
                .canScrollVertically();
        SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) itemView
                .getLayoutParams();
        int rowSpan, colSpan;
        // The head spans 18 rows by 32 columns and the others 9 by 16. For a horizontal layout the
        // pair is swapped, e.g. the head becomes 32 rows by 18 columns.
        rowSpan = position == 0 ? 18 : 9;
        colSpan = position == 0 ? 32 : 16;
        int tmp = colSpan;
        colSpan = isVertical ? colSpan : rowSpan;
        rowSpan = isVertical ? rowSpan : tmp;
        // setLayoutParams, which requests a new layout, is called only when a span actually
        // changes.
        if (layoutParams.rowSpan != rowSpan || layoutParams.colSpan != colSpan) {
            layoutParams.rowSpan = rowSpan;
            layoutParams.colSpan = colSpan;
            itemView.setLayoutParams(layoutParams);
        }
    }

    void initMockDatas() {
        for (int i = 0; i < POSTER_COUNT; i++) {
            mockDatas.add(null);
        }
    }

    @Override
    public void setDatas(List<Program> datas) {
        // The base class gets the nine-item placeholder list and the real list is kept here, so
        // the placeholder list sets what the base class holds whatever the size of datas.
        super.setDatas(mockDatas);
        mDatas = datas;
    }
}

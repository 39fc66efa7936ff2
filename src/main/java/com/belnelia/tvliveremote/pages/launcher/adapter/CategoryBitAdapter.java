/*
 * Fills a category grid with a fixed number of poster slots, nine for the head variant and twelve
 * for any other type, by handing the base adapter null placeholders and reading real programs from
 * mDatas by position. Slot 0 gets the big layout and shows the summary. Every bind also sets the
 * cell's spans on the spannable grid according to the scroll direction. Slots with no matching
 * program are made invisible, so they keep their space in the grid.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.CategoryProgram;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SpannableGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryBitAdapter extends CommonRecyclerViewAdapter<CategoryProgram> {
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_BODY = 2;

    /**
     * These counts double as view type ids: getItemViewType returns 9 for slot 0 and 12 otherwise,
     * and getItemLayoutId picks the big layout for 9.
     */
    private static final int POSTER_COUNT_HEAD = 9;
    private static final int POSTER_COUNT_BODY = 12;

    //banner adapter 相关
    private RecyclerView mRecyclerView;

    private int mType = TYPE_BODY;

    public CategoryBitAdapter(Context c, RecyclerView recyclerView, int type) {
        super(c);
        mRecyclerView = recyclerView;
        mType = type;
        initMockDatas();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case POSTER_COUNT_HEAD:
                return R.layout.item_banner_big;
        }
        return R.layout.item_banner_small;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return POSTER_COUNT_HEAD;
            default:
                return POSTER_COUNT_BODY;
        }
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, CategoryProgram item, int position) {
        try {
            // Any failure here, such as a null mDatas or a position beyond its size (e.g. slot 10
            // with ten programs), jumps to the catch and hides the cell.
            CategoryProgram program = mDatas.get(position);
            helper.getHolder().setText(R.id.title, program.getName()).showImage(R.id.image, program.getImgHBig(), 0);
            if (position == 0) {
                // The summary set here is replaced by the update text below when the chapter count
                // is positive; with a count of zero or less, desc keeps the summary and its
                // visibility is not changed.
                helper.getHolder().setText(R.id.desc, program.getSummary());
            }
            // Above 10000000 the first four digits are dropped and the rest shown as an issue,
            // e.g. 12345678 shows 更新至5678期; other positive counts show as episodes. Only slot 0
            // keeps the line visible.
            if (program.getLastChapter() > 10000000) {
                String info = "" + program.getLastChapter();
                String content = info.substring(4);
                helper.getHolder().setText(R.id.desc, "更新至" + content + "期");
                if (position == 0) {
                    helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                } else {
                    helper.getHolder().setVisibility(R.id.desc, View.GONE);
                }
            } else if (program.getLastChapter() > 0) {
                helper.getHolder().setText(R.id.desc, "更新至" + program.getLastChapter() + "集");
                if (position == 0) {
                    helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                } else {
                    helper.getHolder().setVisibility(R.id.desc, View.GONE);
                }
            }
            // Set back to visible because a recycled holder may have been hidden by an earlier
            // failed bind.
            helper.itemView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            helper.itemView.setVisibility(View.INVISIBLE);
        }
        View itemView = helper.itemView;
        boolean vertical = mRecyclerView.getLayoutManager().canScrollVertically();
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span1 = 9;
        int span2 = 16;
        // Only the head variant enlarges slot 0, to 18 by 32; the body variant keeps every cell,
        // slot 0 included, at 9 by 16, with rows and columns swapped when scrolling horizontally.
        if (mType == TYPE_HEAD) {
            span1 = position == 0 ? 18 : 9;
            span2 = position == 0 ? 32 : 16;
        }
        int rowSpan = vertical ? span1 : span2;
        int colSpan = vertical ? span2 : span1;
        if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
            lp.rowSpan = rowSpan;
            lp.colSpan = colSpan;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Any type other than TYPE_HEAD gets twelve placeholders.
     */
    void initMockDatas() {
        int count;
        if (mType == TYPE_HEAD) {
            count = POSTER_COUNT_HEAD;
        } else {
            count = POSTER_COUNT_BODY;
        }
        for (int i = 0; i < count; i++) {
            mockDatas.add(null);
        }
    }

    private List<CategoryProgram> mockDatas = new ArrayList<CategoryProgram>();
    private List<CategoryProgram> mDatas;

    @Override
    public void setDatas(List<CategoryProgram> datas) {
        // The base adapter gets the placeholders, so the slot count depends on the type; the given
        // list is kept only for lookup by position.
        super.setDatas(mockDatas);

        mDatas = datas;
    }
}

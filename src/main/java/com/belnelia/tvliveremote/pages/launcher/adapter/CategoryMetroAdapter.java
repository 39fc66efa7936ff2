/*
 * Binds category programs straight from the list passed to the constructor onto a sectioned metro
 * grid, with no placeholder list. The first nine items form section 0: item 0 is a large cell with
 * a summary and an update corner label, and items 1 to 8 are small cells. Every later item falls
 * in section 1 as a small cell. The title decoration asks getTitleView for each section's header,
 * and recycling clears the image view's cache before the base adapter handles the holder.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.CategoryProgram;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;

import java.util.List;

public class CategoryMetroAdapter extends CommonRecyclerViewAdapter<CategoryProgram> implements MetroTitleItemDecoration.Adapter {
    /**
     * Used as view type ids: 9 selects the big layout for item 0, and 12 the small one for the
     * rest.
     */
    private static final int POSTER_COUNT_HEAD = 9;
    private static final int POSTER_COUNT_BODY = 12;

    public CategoryMetroAdapter(Context c, List<CategoryProgram> datas) {
        super(c, datas);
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
    public void onBindItemHolder(CommonRecyclerViewHolder holder, CategoryProgram entity, int position) {
        holder.getHolder().setText(R.id.title, entity.getName()).showImage(R.id.image, entity.getImgHBig(), 0);
        // Item 0 shows the summary in desc and puts the update text in the corner label; a chapter
        // count of zero or less leaves the corner's visibility as it was.
        if (position == 0) {
            holder.getHolder().setText(R.id.desc, entity.getSummary());
            // Counts above 10000000 drop their first four digits and show as an issue, e.g.
            // 12345678 becomes 更新至5678期; other positive counts show as episodes.
            if (entity.getLastChapter() > 10000000) {
                String info = "" + entity.getLastChapter();
                String content = info.substring(4);
                holder.getHolder().setText(R.id.item_corner_title, "更新至" + content + "期");
                holder.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
            } else if (entity.getLastChapter() > 0) {
                holder.getHolder().setText(R.id.item_corner_title, "更新至" + entity.getLastChapter() + "集");
                holder.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
            }
        } else {
            // Other items carry the update text in desc itself, set to empty when the count is not
            // positive so text from an earlier bind is replaced.
            if (entity.getLastChapter() > 10000000) {
                String info = "" + entity.getLastChapter();
                String content = info.substring(4);
                holder.getHolder().setText(R.id.desc, "更新至" + content + "期");
            } else if (entity.getLastChapter() > 0) {
                holder.getHolder().setText(R.id.desc, "更新至" + entity.getLastChapter() + "集");
            } else {
                holder.getHolder().setText(R.id.desc, "");
            }
        }
        View itemView = holder.itemView;
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Positions 0 to 8 belong to section 0 and 9 onward to section 1; e.g. position 12 gets
        // section 1 with 5 rows by 9 columns, while position 0 spans 10 by 18, the area of a 2 by
        // 2 block of small cells.
        if (position < 9) {
            //第一页
            lp.sectionIndex = 0;
            if (position == 0) {
                //第一个数
                lp.rowSpan = 10;
                lp.colSpan = 18;
            } else {
                //其他数
                lp.rowSpan = 5;
                lp.colSpan = 9;
            }
        } else {
            //第2页
            lp.sectionIndex = 1;
            lp.rowSpan = 5;
            lp.colSpan = 9;
        }
        // Params are reassigned on every bind, with no check for unchanged spans.
        itemView.setLayoutParams(lp);
    }

    @Override
    public View getTitleView(int index, RecyclerView recyclerView) {
        // Section 0 returns null, so it gets no header; every other index inflates a new title
        // view without attaching it to the RecyclerView.
        switch (index) {
            case 0:
                return null;
        }

        LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        View titleView = inflater.inflate(R.layout.item_category_title, recyclerView, false);
        return titleView;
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
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        // The image view's cache is cleared before the base adapter recycles the holder.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }
}

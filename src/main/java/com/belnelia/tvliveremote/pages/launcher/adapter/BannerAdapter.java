/*
 * Builds a launcher banner grid of eight fixed slots: the base adapter is handed a list of eight
 * null placeholders, and the real programs are kept in mDatas and read by position. Slot 0 holds
 * an auto-turning pager over mDatas entries 0 to 3, slot 1 shows entry 4, and slots 3 to 6 show
 * entries 5 to 8. Slots 2 and 7 use the ad layout with no data bound. onItemClick uses the same
 * position-to-entry mapping as binding, so the two must change together. Each bind also sizes the
 * cell on the spannable grid, swapping row and column spans with the scroll direction.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;
import com.belnelia.tvliveremote.pages.view.convenientbanner.AccordionTransformer;
import com.belnelia.tvliveremote.pages.view.convenientbanner.CBViewHolderCreator;
import com.belnelia.tvliveremote.pages.view.convenientbanner.ConvenientBanner;
import com.belnelia.tvliveremote.pages.view.convenientbanner.HomeBannerView;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SpannableGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends CommonRecyclerViewAdapter<BannerProgram> {
    /**
     * View type ids; getItemLayoutId maps each to a layout and falls back to the small layout for
     * any other value.
     */
    private static final int TYPE_PAGER = 0xFF00 | 1;
    private static final int TYPE_AD_BIG = 0xFF00 | 2;
    private static final int TYPE_AD_SMALL = 0xFF00 | 3;
    private static final int TYPE_SMALL = 0xFF00 | 4;

    /**
     * POSTER_COUNT is the number of slots shown and also fixes the last ad slot at position 7;
     * PAGER_COUNT is how many leading mDatas entries feed the pager, which shifts the index every
     * later slot reads.
     */
    private static final int POSTER_COUNT = 8, PAGER_COUNT = 4;

    /**
     * Set only when slot 0 is bound; onItemClick reads its current page, so a click on slot 0
     * before that bind hits a null field and ends in the catch.
     */
    private ConvenientBanner mBannerView;

    //banner adapter 相关
    private RecyclerView mRecyclerView;

    /**
     * The RecyclerView is kept so each bind can ask its layout manager for the scroll direction;
     * the placeholders are filled here, before setDatas needs them.
     */
    public BannerAdapter(Context c, RecyclerView recyclerView) {
        super(c);
        mRecyclerView = recyclerView;
        initMockDatas();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case BannerAdapter.TYPE_SMALL:
                return R.layout.item_banner_small;
            case BannerAdapter.TYPE_PAGER:
                return R.layout.item_banner_pager;
            case TYPE_AD_BIG:
            case TYPE_AD_SMALL:
                return R.layout.item_banner_ad;
        }
        return R.layout.item_banner_small;
    }

    @Override
    public int getItemViewType(int position) {
        // Slots 0, 2 and 7 get special types; every other position, including any past 7, is a
        // small poster.
        switch (position) {
            case 0:
                return BannerAdapter.TYPE_PAGER;
            case 2:
            case POSTER_COUNT - 1:
                return TYPE_AD_BIG;
            default:
                return TYPE_SMALL;
        }
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, BannerProgram item, int position) {
        switch (position) {
            case 0: {
                List<BannerProgram> list = new ArrayList<BannerProgram>();
                // With fewer than four programs, or a null mDatas, the pager gets an empty list
                // rather than a partial one.
                if (mDatas != null && mDatas.size() >= PAGER_COUNT) {
                    for (int i = 0; i < PAGER_COUNT; i++) {
                        list.add(mDatas.get(i));
                    }
                }
                // Each bind of slot 0 rebuilds the page list and re-applies turning, transformer
                // and pages to the banner view found in this holder.
                mBannerView = ((ConvenientBanner) helper.getHolder().getView(R.id.top_banner));
                mBannerView.startTurning(3000).setPageTransformer(new AccordionTransformer()).setPages(new CBViewHolderCreator<HomeBannerView>() {
                    @Override
                    public HomeBannerView createHolder() {
                        return new HomeBannerView();
                    }
                }, list).setPointViewVisible(true);
            }
            break;
            case 3:
            case 4:
            case 5:
            case 6:
                try {
                    // Slots 3 to 6 skip the two non-data slots before them (pager at 0, ad at 2)
                    // and add the four pager entries: position 3 reads index 3 + 4 - 2 = 5,
                    // position 6 reads index 8.
                    BannerProgram program = mDatas.get(position + PAGER_COUNT - 2);
                    helper.getHolder().setText(R.id.title, program.getName()).showImage(R.id.image, program.getImgHBig(), 0);
                    // Counts above 10000000 have at least eight digits; the first four are dropped
                    // and the rest shown as an issue, e.g. 12345678 gives 更新至5678期. Smaller
                    // positive counts show as episodes, and zero or negative hides the line.
                    if (program.getLastChapter() > 10000000) {
                        String info = "" + program.getLastChapter();
                        String content = info.substring(4);
                        helper.getHolder().setText(R.id.desc, "更新至" + content + "期");
                        helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                    } else if (program.getLastChapter() > 0) {
                        helper.getHolder().setText(R.id.desc, "更新至" + program.getLastChapter() + "集");
                        helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                    } else {
                        helper.getHolder().setVisibility(R.id.desc, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Slot 1 comes right after the pager, so it reads index 1 + 4 - 1 = 4.
                    BannerProgram program = mDatas.get(position + PAGER_COUNT - 1);
                    helper.getHolder().setText(R.id.title, program.getName()).showImage(R.id.image, program.getImgHBig(), 0);
                    if (program.getLastChapter() > 10000000) {
                        String info = "" + program.getLastChapter();
                        String content = info.substring(4);
                        helper.getHolder().setText(R.id.desc, "更新至" + content + "期");
                        helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                    } else if (program.getLastChapter() > 0) {
                        helper.getHolder().setText(R.id.desc, "更新至" + program.getLastChapter() + "集");
                        helper.getHolder().setVisibility(R.id.desc, View.VISIBLE);
                    } else {
                        helper.getHolder().setVisibility(R.id.desc, View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        View itemView = helper.itemView;
        // Spans follow the scroll axis: vertically the cell takes span1 rows and span2 columns,
        // horizontally the two swap. Slot 0 is 18 by 32, slot 2 is 18 by 16, and every other slot
        // is 9 by 16 (rows by columns when vertical).
        boolean vertical = mRecyclerView.getLayoutManager().canScrollVertically();
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span1 = 9;
        if (position == 0 || position == 2) {
            span1 = 18;
        }
        int span2 = position == 0 ? 32 : 16;
        int rowSpan = vertical ? span1 : span2;
        int colSpan = vertical ? span2 : span1;
        // Layout params are reassigned only when a span differs, so an unchanged rebind does not
        // set them again.
        if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
            lp.rowSpan = rowSpan;
            lp.colSpan = colSpan;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Opens details for the mDatas entry a clicked slot was bound from; slots 2 and 7, and any
     * position past 6, do nothing.
     */
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                try {
                    // The pager's list is mDatas entries 0 to 3 in order, so the current page
                    // index is also the mDatas index.
                    int index = mBannerView.getCurrentPageIndex();
                    LauncherUtil.showDetails(mDatas.get(index).getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                try {
                    BannerProgram program = mDatas.get(position + PAGER_COUNT - 2);
                    LauncherUtil.showDetails(program.getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    BannerProgram program = mDatas.get(position + PAGER_COUNT - 1);
                    LauncherUtil.showDetails(program.getId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Eight nulls give the base adapter its slot count; they are never read as programs.
     */
    void initMockDatas() {
        for (int i = 0; i < POSTER_COUNT; i++) {
            mockDatas.add(null);
        }
    }

    private List<BannerProgram> mockDatas = new ArrayList<BannerProgram>();
    private List<BannerProgram> mDatas;

    @Override
    public void setDatas(List<BannerProgram> datas) {
        super.setDatas(mockDatas);

        mDatas = datas;
    }
}

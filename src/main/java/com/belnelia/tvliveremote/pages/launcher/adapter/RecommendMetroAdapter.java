/*
 * Feeds a metro-style launcher grid: the first eight positions form a header of banner cells, and
 * after them each recommendation group takes nine cells, the first of which is drawn big.
 * getItemViewType picks the layout for each position. onBindItemHolder sets each cell's row and
 * column span and section index for MetroGridLayoutManager, then fills header cells from the
 * banner list and posters through setBannerData, or body cells through getItemData and
 * setItemData. The two-list setDatas and the poster and bitmap setters only store state, which
 * binding and onItemClick read later. getTitleView supplies section headings that match the
 * section indexes set at bind time.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.view.convenientbanner.AccordionTransformer;
import com.belnelia.tvliveremote.pages.view.convenientbanner.CBViewHolderCreator;
import com.belnelia.tvliveremote.pages.view.convenientbanner.ConvenientBanner;
import com.belnelia.tvliveremote.pages.view.convenientbanner.HomeBannerView;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RecommendMetroAdapter extends CommonRecyclerViewAdapter<Program> implements MetroTitleItemDecoration.Adapter {
    private static final String TAG = "RecommendMetroAdapter";
    /**
     * View type codes returned by getItemViewType and turned into layouts by getItemLayoutId.
     */
    private static final int TYPE_PAGER = 0xFF01;
    private static final int TYPE_AD = 0xFF02;
    private static final int TYPE_SMALL = 0xFF04;
    private static final int TYPE_BIG = 0xFF05;
    /**
     * Number of carousel pages at position 0, taken from the start of the banner list.
     */
    public final static int COUNT_PAGER = 4;
    /**
     * Cells per recommendation group: one big cell followed by eight small ones, each group
     * forming one layout section.
     */
    public final static int COUNT_BODY = 9;
    /**
     * Header cells before the first group, positions 0 to 7.
     */
    public final static int COUNT_HEADER = 8;
    /**
     * Category strings passed as the first argument of LauncherUtil.showDetails, so banner clicks
     * can be told apart from recommendation clicks.
     */
    public final static String TYPE_BANNER = "banner";
    public final static String TYPE_RECOMMEND = "recommend";
    /**
     * Banner indexes in use: 0 to 3 for the carousel, 4 for position 1, and 5 to 8 for positions 3
     * to 6.
     */
    private List<BannerProgram> mBannerPrograms;
    private List<RecommendPrograms> mRecommendPrograms;
    /**
     * Carousel bound at position 0; onItemClick reads its current page to pick which banner to
     * open.
     */
    private ConvenientBanner mBannerView;
    /**
     * Drawn on top of the QR poster in header cell 2, only after the poster bitmap has loaded.
     */
    private Bitmap mQrCodeBitmap;
    private VideoInfo mQrCodePoster;
    private VideoInfo mAdPoster;

    public RecommendMetroAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Result of getItemData: the program for a body cell, whether that cell is big or small, and
     * the id of its group. data stays null when no program exists for the position.
     */
    private class ItemData {
        public Program data;
        public int type;
        public String id;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case TYPE_PAGER:
                return R.layout.item_banner_pager;

            case TYPE_AD:
                return R.layout.item_banner_ad;

            case TYPE_SMALL:
                return R.layout.item_banner_small;

            case TYPE_BIG:
                return R.layout.item_banner_big;
        }
        return R.layout.item_banner_small;
    }

    /**
     * Header: position 0 is the carousel, positions 2 and 7 are poster cells, and the rest fall
     * through to small. Body: only the first cell of each group, at position 8 + 9i (8, 17, 26,
     * ...), is big. Positions past the last group come out small.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < COUNT_HEADER) {
            if (position == 0) {
                return TYPE_PAGER;
            } else if (position == 2 || position == 7) {
                return TYPE_AD;
            }

        } else {
            for (int i = 0; i < mRecommendPrograms.size(); i++) {
                for (int j = 0; j < COUNT_BODY; j++) {
                    if (position == COUNT_HEADER + i * COUNT_BODY) {
                        if (position == COUNT_HEADER + i * COUNT_BODY) {
                            return TYPE_BIG;
                        } else {
                            return TYPE_SMALL;
                        }
                    }
                }
            }
        }
        return TYPE_SMALL;
    }

    /**
     * Spans are in grid units of MetroGridLayoutManager: 10x18 for the carousel and for each
     * group's first cell, 10x9 for header cell 2, and 5x9 elsewhere. The params object is edited
     * in place and set back on the view at the end.
     */
    @Override
    public void onBindItemHolder(final CommonRecyclerViewHolder helper, Program item, int position) {
        View view = helper.itemView;
        MetroGridLayoutManager.LayoutParams layoutParams = (MetroGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (position < COUNT_HEADER) {
            layoutParams.sectionIndex = 0;
            if (position == 0) {
                layoutParams.rowSpan = 10;
                layoutParams.colSpan = 18;

            } else if (position == 2) {
                layoutParams.rowSpan = 10;
                layoutParams.colSpan = 9;

            } else {
                layoutParams.rowSpan = 5;
                layoutParams.colSpan = 9;
            }

            setBannerData(helper, position);

        } else {
            // sectionIndex is overwritten for every group whose start is at or before position, so
            // the last match wins. Position 20 passes the starts 8 and 17, giving sectionIndex 2,
            // and since 20 is not 17 it gets the 5x9 span; position 17 gets 10x18.
            for (int i = 0; i < mRecommendPrograms.size(); i++) {
                for (int j = 0; j < COUNT_BODY; j++) {
                    if (position >= COUNT_HEADER + i * COUNT_BODY) {
                        //原点是从第1组的第0个item开始
                        layoutParams.sectionIndex = i + 1;

                        if (position == COUNT_HEADER + i * COUNT_BODY) {
                            layoutParams.rowSpan = 10;
                            layoutParams.colSpan = 18;
                        } else {
                            layoutParams.rowSpan = 5;
                            layoutParams.colSpan = 9;
                        }
                    }
                }
            }

            // Body cells get their program through getItemData; header cells were already filled
            // by setBannerData.
            ItemData itemData = getItemData(position);
            setItemData(helper, itemData);
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * 得到当前item对应的数据
     */
    private ItemData getItemData(int position) {
        // Walks the groups in order, with count advancing through each body cell up to the group
        // that holds position. Position p therefore resolves to group (p - 8) / 9, program (p - 8)
        // % 9. For position 20, group 0 moves count through 8..16, then group 1 matches at j = 3
        // with count 12. Groups that start after position are never counted.
        ItemData itemData = new ItemData();
        int count = 0;
        for (int i = 0; i < mRecommendPrograms.size(); i++) {
            for (int j = 0; j < COUNT_BODY; j++) {
                if (position >= COUNT_HEADER + i * COUNT_BODY) {
                    int type = TYPE_SMALL;
                    if (position == COUNT_HEADER + i * COUNT_BODY) {
                        type = TYPE_BIG;
                    }
                    if (position == COUNT_HEADER + count) {
                        try {
                            itemData.data = mRecommendPrograms.get(i).getPrograms().get(j);
                            itemData.type = type;
                            itemData.id = mRecommendPrograms.get(i).getId();
                            return itemData;
                        } catch (Exception e) {
                            LogUtil.d(TAG, "getItemData " + e.getMessage());
                            return itemData;
                        }

                    }
                    count++;
                }
            }
        }

        // Reached when position lies past the last group; data stays null.
        return itemData;
    }

    /**
     * 为item设置数据
     */
    private void setItemData(CommonRecyclerViewHolder helper, ItemData itemData) {
        try {

            Program program = itemData.data;

            int type = itemData.type;

            // Missing program: the title and corner badge are hidden and the built-in launcher
            // logo is shown instead.
            if (program == null) {
                helper.getHolder()
                        .setVisibility(R.id.item_corner_layout, View.GONE)
                        .setVisibility(R.id.title, View.GONE)
                        .setImageResource(R.id.image, R.drawable.launcher_item_logo);
            } else {
                // The corner badge is hidden first so a reused view never keeps the badge of its
                // previous program; only the big cell may show it again below.
                helper.getHolder()
                        .setText(R.id.title, program.getName())
                        .setVisibility(R.id.title, View.VISIBLE)
                        .showImage(R.id.image, program.getImgHBig(), 0)
                        .setVisibility(R.id.item_corner_layout, View.GONE);

                if (type == TYPE_BIG) {

                    helper.getHolder().setText(R.id.desc, program.getSummary());
                    // Values above 10000000 are shown as an issue number made of the digits after
                    // the first four: 12345678 gives "5678" and the badge 更新至5678期. Smaller
                    // positive values are an episode count, so 24 gives 更新至24集. Zero or less
                    // leaves the badge hidden.
                    if (program.getLastChapter() > 10000000) {
                        String str =  (program.getLastChapter() + "").substring(4);
                        helper.getHolder().setText(R.id.item_corner_title, "更新至" + str + "期");
                        helper.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
                    } else if (program.getLastChapter() > 0) {
                        helper.getHolder().setText(R.id.item_corner_title, "更新至" + program.getLastChapter() + "集");
                        helper.getHolder().setVisibility(R.id.item_corner_layout, View.VISIBLE);
                    }
                } else {
                    helper.getHolder().setVisibility(R.id.item_corner_layout, View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置banner的数据
     */
    private void setBannerData(final CommonRecyclerViewHolder helper, int position) {
        switch (position) {
            case 0:
                try {
                    List<BannerProgram> programs = new ArrayList<>();
                    // The carousel gets pages only when at least COUNT_PAGER banners exist; with
                    // fewer it gets an empty page list rather than a partial one.
                    if (mBannerPrograms != null && mBannerPrograms.size() >= COUNT_PAGER) {
                        for (int i = 0; i < COUNT_PAGER; i++) {
                            programs.add(mBannerPrograms.get(i));
                        }
                    }

                    mBannerView = (ConvenientBanner) helper.getHolder().getView(R.id.top_banner);
                    // Pages turn automatically every 3000 ms with an accordion transition and a
                    // visible page indicator. The view is kept in mBannerView for click handling.
                    mBannerView.startTurning(3000)
                            .setPageTransformer(new AccordionTransformer())
                            .setPages(new CBViewHolderCreator<HomeBannerView>() {
                                @Override
                                public HomeBannerView createHolder() {
                                    return new HomeBannerView();
                                }
                            }, programs)
                            //设置指示器是否可见
                            .setPointViewVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1:
                BannerProgram program = null;
                try {
                    // Position 1 shows banner index 1 + 4 - 1 = 4, the first banner after the
                    // carousel pages. A null or too short list throws here, and the placeholder
                    // logo is shown instead.
                    program = mBannerPrograms.get(position + COUNT_PAGER - 1);
                    helper.getHolder()
                            .setText(R.id.title, program.getName())
                            .setVisibility(R.id.title, View.VISIBLE)
                            .showImage(R.id.image, program.getImgHBig(), 0)
                            .setVisibility(R.id.item_corner_layout, View.GONE);
                } catch (Exception e) {
                    if (program == null) {
                        try {
                            helper.getHolder()
                                    .setVisibility(R.id.title, View.GONE)
                                    .setImageResource(R.id.image, R.drawable.launcher_item_logo)
                                    .setVisibility(R.id.item_corner_layout, View.GONE);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                break;

            case 2: {
                try {
                    // Without a poster link, the cell shows the plain poster image, or nothing if
                    // there is no poster. With a link, the poster is loaded as a bitmap and
                    // becomes the background of the QR layout.
                    if (mQrCodePoster == null || TextUtils.isEmpty(mQrCodePoster.getLink())) {
                        helper.getHolder().setVisibility(R.id.qrcode_layout, View.GONE);
                        helper.getHolder().setVisibility(R.id.image, View.VISIBLE);
                        if (mQrCodePoster != null)
                            helper.getHolder().showImage(R.id.image, mQrCodePoster.getPosterUrl(), 0);
                    } else {
                        Glide.with(mContext)
                                .load(mQrCodePoster.getPosterUrl())
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        helper.getHolder().setVisibility(R.id.image, View.GONE);
                                        helper.getHolder().setVisibility(R.id.qrcode_layout, View.VISIBLE);
                                        helper.getHolder().setBackground(R.id.qrcode_layout, resource);
                                        if (mQrCodeBitmap != null) {
                                            helper.getHolder().setImageBitmap(R.id.qr_code, mQrCodeBitmap);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            break;

            case 3:
            case 4:
            case 5:
            case 6:
                program = null;
                try {
                    // Positions 3 to 6 map to banner indexes 5 to 8, skipping position 2, which
                    // shows the QR poster; position 3 gives 3 + 4 - 2 = 5.
                    program = mBannerPrograms.get(position + COUNT_PAGER - 2);
                    helper.getHolder()
                            .setText(R.id.title, program.getName())
                            .setVisibility(R.id.title, View.VISIBLE)
                            .showImage(R.id.image, program.getImgHBig(), 0)
                            .setVisibility(R.id.item_corner_layout, View.GONE);
                } catch (Exception e) {
                    if (program == null) {
                        try {
                            helper.getHolder()
                                    .setVisibility(R.id.title, View.GONE)
                                    .setImageResource(R.id.image, R.drawable.launcher_item_logo)
                                    .setVisibility(R.id.item_corner_layout, View.GONE);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                break;

            case 7:
                try {

                    // Position 7 always uses the plain image, never the QR layout, and shows the
                    // ad poster when one is set.
                    helper.getHolder().setVisibility(R.id.qrcode_layout, View.GONE);
                    helper.getHolder().setVisibility(R.id.image, View.VISIBLE);
                    if (mAdPoster != null)
                        helper.getHolder().showImage(R.id.image, mAdPoster.getPosterUrl(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Header clicks open banner details using the same index mapping as setBannerData, and
     * positions 2 and 7 do nothing. Any failure, such as a missing banner or a carousel not yet
     * bound, is printed and swallowed. Body clicks resolve the program through getItemData and are
     * ignored when it has none.
     */
    public void onItemClick(int pos) {
        if (pos < COUNT_HEADER) {
            try {
                switch (pos) {
                    case 0:
                        // The carousel page index is used directly as the banner index, which
                        // lines up because the pages are banners 0 to 3.
                        int position = mBannerView.getCurrentPageIndex();
                        LauncherUtil.showDetails(TYPE_BANNER, mBannerPrograms.get(position).getTypeId(), mBannerPrograms.get(position).getId(), null, "", "");

                        break;

                    case 1:

                        LauncherUtil.showDetails(TYPE_BANNER, mBannerPrograms.get(pos + COUNT_PAGER - 1).getTypeId(), mBannerPrograms.get(pos + COUNT_PAGER - 1).getId(),
                                null, "", "");

                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        LauncherUtil.showDetails(TYPE_BANNER, mBannerPrograms.get(pos + COUNT_PAGER - 2).getTypeId(), mBannerPrograms.get(pos + COUNT_PAGER - 2).getId(),
                                null, "", "");

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        ItemData itemData = getItemData(pos);
        if (itemData != null && itemData.data != null) {
            LauncherUtil.showDetails(TYPE_RECOMMEND, itemData.data.getTypeId(), itemData.data.getId(), null, "", "");
        }
    }

    @Override
    public void setDatas(List<Program> datas) {
        super.setDatas(datas);
    }

    /**
     * Only stores the two lists. getItemViewType, onBindItemHolder and getTitleView read
     * mRecommendPrograms without a null check for positions from 8 on, so it must be set before
     * such positions are laid out.
     */
    public void setDatas(List<BannerProgram> bannerPrograms, List<RecommendPrograms> recommendProgramsList) {
        mBannerPrograms = bannerPrograms;
        mRecommendPrograms = recommendProgramsList;
    }

    public void setQrCodeBitmap(Bitmap bitmap) {
        mQrCodeBitmap = bitmap;
    }

    public void setmQrCodePoster(VideoInfo qrCodePoster) {
        mQrCodePoster = qrCodePoster;
    }

    public void setAdPoster(VideoInfo adPoster) {
        mAdPoster = adPoster;
    }

    /**
     * Section 0, the header, gets no title view. Section n shows the name of group n - 1, matching
     * the sectionIndex i + 1 set in onBindItemHolder.
     */
    @Override
    public View getTitleView(int position, RecyclerView parent) {
        View item_title = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
        TextView tvTitle = (TextView) item_title.findViewById(R.id.title);

        switch (position) {
            case 0:
                item_title = null;
                break;
            default:
                tvTitle.setText(mRecommendPrograms.get(position - 1).getName());
                item_title.setVisibility(View.VISIBLE);
                break;
        }
        return item_title;
    }

    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) { // 该方法在item滚动出界时会回调
        // The holder's clearCache is run on R.id.image before the base class handles the recycled
        // holder.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }
}

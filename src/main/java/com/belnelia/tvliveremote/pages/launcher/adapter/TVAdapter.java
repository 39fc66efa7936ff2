/*
 * Shows recommended programs as a sectioned grid in which each run of six positions belongs to one
 * RecommendPrograms entry: the first five slots show that entry's programs and the sixth is a
 * "more" tile. Binding ignores the item it is given and looks up content by position in the list
 * passed to setRecommendDatas. That same list gives each section header its title and icon through
 * getTitleView. Clicks go to LauncherUtil, which opens either a program's details or the section's
 * full list.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class TVAdapter extends CommonRecyclerViewAdapter<Program> implements MetroTitleItemDecoration.Adapter {
    private static final String TAG = TVAdapter.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType and mapped to layouts by getItemLayoutId. Any
     * code other than TYPE_MORE falls back to the normal layout.
     */
    private static final int TYPE_NORMAL = 0xFF01;
    private static final int TYPE_MORE = 0xFF02;
    /**
     * Positions per section. Every section and slot calculation in this adapter divides by this
     * value or takes the remainder, so the five-programs-plus-one-more-tile pattern depends on it.
     */
    public static final int COUNT_BODY = 6;
    /**
     * One entry per section, indexed by position / COUNT_BODY. It stays null until
     * setRecommendDatas is called, and while it is null every normal tile shows the placeholder.
     */
    private List<RecommendPrograms> mRecommendPrograms;
    public static final String TYPE_RECOMMEND = "recommend";

    public TVAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case TYPE_MORE:
                return R.layout.item_tv_mores;
            case TYPE_NORMAL:
            default:
                return R.layout.item_tv_normal;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot of each section is the more tile. For example, positions 5, 11 and 17 give
        // TYPE_MORE, while 0–4 and 6–10 give TYPE_NORMAL.
        if ((position + 1) % COUNT_BODY == 0) {
            return TYPE_MORE;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, Program item, int position) {
        View itemView = helper.itemView;

        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Every tile spans 2 rows by 3 columns of the metro grid, and sectionIndex groups
        // positions by six. For example, position 13 goes to section 2.
        lp.sectionIndex = position / COUNT_BODY;
        lp.rowSpan = 2;
        lp.colSpan = 3;

        setItemData(helper, position);
        // The changed layout params are applied to the view again after binding.
        itemView.setLayoutParams(lp);
    }

    private void setItemData(CommonRecyclerViewHolder helper, int position) {
        try {
            // The more tile always shows the same drawable, whatever the section data holds.
            if (getItemViewType(position) == TYPE_MORE) {
                helper.getHolder().setImageResource(R.id.image, R.drawable.get_recommen_more);
            } else {
                Program program = getProgramByPosition(position);
                if (program != null) {
                    helper.getHolder()
                            .showImage(R.id.image, program.getImgHBig(), R.drawable.launcher_item_logo_horizontal)
                            .showImage(R.id.channelLogo, program.getChannelLogo(), 0)
                            .setText(R.id.title, program.getName())
                            .setText(R.id.desc, program.getSummary());
                    String channelName = program.getChannelName();
                    // Channel names containing the tag in either all-upper or all-lower case get a
                    // logo background; all others get a transparent one. This is set on every
                    // bind, so a recycled view never keeps the earlier background.
                    if (!TextUtils.isEmpty(channelName) && (channelName.contains("CCTV") || channelName.contains("cctv"))) {
                        helper.getHolder().setBackgroundResource(R.id.channelLogo, R.drawable.channel_logo_bg);
                    } else {
                        helper.getHolder().setBackgroundResource(R.id.channelLogo, R.drawable.transparent);
                    }
                } else {
                    // When no program exists for this slot, because the list is unset, the section
                    // is missing or it has fewer programs, every view is reset to a placeholder so
                    // a recycled holder shows no stale data.
                    helper.getHolder().setImageResource(R.id.image, R.drawable.launcher_item_logo_horizontal)
                            .setText(R.id.title, "")
                            .setText(R.id.desc, "")
                            .setImageResource(R.id.channelLogo, R.drawable.transparent)
                            .setBackgroundResource(R.id.channelLogo, R.drawable.transparent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onItemClick(int position) {
        // Normal slots open program details; the sixth slot of a section opens the section's more
        // list. Nothing happens if the lookup returns null.
        if ((position + 1) % COUNT_BODY != 0) {
            Program program = getProgramByPosition(position);
            if (program != null) {
                // A non-null program means its section entry exists, so getRecommendByPosition
                // cannot return null here.
                LauncherUtil.showDetails(TYPE_RECOMMEND, getRecommendByPosition(position).getId(), program.getId(), "电视报", program.getChannelLogo(), program.getChannelName());
            }
        } else {
            RecommendPrograms programs = getRecommendByPosition(position);
            if (programs != null) {
                LauncherUtil.showMoreTV("", programs.getIcon(), programs.getId(), programs.getName());
            }
        }

    }

    private RecommendPrograms getRecommendByPosition(int position) {
        int currentIndex = position / COUNT_BODY;
        RecommendPrograms program = null;
        // The size check keeps out-of-range sections from throwing and returns null instead. For
        // example, position 14 needs at least 3 entries.
        if (mRecommendPrograms != null && mRecommendPrograms.size() >= currentIndex + 1) {
            program = mRecommendPrograms.get(currentIndex);
        }
        return program;
    }

    private Program getProgramByPosition(int position) {
        Program program = null;

        int currentIndex = position / COUNT_BODY;

        if (mRecommendPrograms != null && mRecommendPrograms.size() >= currentIndex + 1) {
            RecommendPrograms programs = mRecommendPrograms.get(currentIndex);
            // Slot within the section. For position 13 this is 13 - 6*2 = 1, so it reads the
            // second program of section 2.
            int currentSectionPosition = position - (COUNT_BODY * currentIndex);
            if (programs != null) {
                List<Program> programList = programs.getPrograms();
                if (programList != null) {
                    // A section with fewer programs than the slot index gives null, and binding
                    // then shows the placeholder.
                    if (programList.size() >= currentSectionPosition + 1) {
                        program = programList.get(currentSectionPosition);
                    }
                }
            }
        }
        return program;
    }


    @Override
    public void setDatas(List<Program> datas) {
        super.setDatas(datas);
    }

    /**
     * Only stores the reference; it does not refresh the list. Tiles bound before this call keep
     * their placeholders until they are bound again.
     */
    public void setRecommendDatas(List<RecommendPrograms> recommendPrograms) {
        mRecommendPrograms = recommendPrograms;
    }

    @Override
    public View getTitleView(int index, final RecyclerView parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_title, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // With no recommend list, the header keeps the title and image from the inflated layout.
        if (mRecommendPrograms != null) {
            title.setText(mRecommendPrograms.get(index).getName());
            final String url = mRecommendPrograms.get(index).getIcon();
            // Glide's get() blocks until the image is ready, so the icon is loaded on a separate
            // thread. The header is returned at once and the icon appears later: it is set on the
            // main thread, and the list, which draws the header, is redrawn.
            new Thread(){
                @Override
                public void run() {
                    try {
                        // Loads the icon at its source size. If loading fails, the stack trace is
                        // printed and the header image is left as inflated.
                        final Drawable drawable =  Glide.with(mContext).load(url).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(drawable);
                                imageView.requestLayout();
                                imageView.setVisibility(View.VISIBLE);
                                imageView.invalidate();
                                parent.invalidate();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }


    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        // The main image view is handed to clearCache before the base class finishes recycling the
        // holder.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }

}

/*
 * Binds play-history entries into a list that uses one layout for every row, filling each row's
 * title and poster from either a program or a library video according to the entry's type. When
 * the adapter is built for the user's own history or for history display, a menu-key press or a
 * long click on a row toggles a shared delete-editing state, selects that row, shows or hides its
 * delete marker and reports the new state to the editing listener. The isEditing and editingIndex
 * fields are shared by all rows, and each rebind redraws a row's delete marker from them.
 * removePosition and resetEditing bring that state back in line after changes and refresh every
 * row.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.focus.OnEditingListener;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

import java.util.List;

/**
 * 播放记录 adapter
 */


public class PlayHistoryAdapter extends CommonRecyclerViewAdapter<PlayHistoryBean> {

    public static final String FROM_TYPE = "playHistory";

    private static final String TAG = "PlayHistoryAdapter";

    private String name;

    /**
     * Editing handlers are attached in setItemData only when at least one of these two flags is
     * true.
     */
    private boolean isSelf = false;  //是否是自己的播放历史
    private boolean isHistory = false; //是否用于显示播放历史

    private boolean isEditing = false; //是否处于删除编辑状态

    /**
     * A value of -1 means no row is selected; otherwise it is the adapter position whose delete
     * marker shows while isEditing is true.
     */
    private int editingIndex = -1;

    private OnEditingListener editingListener;


    public PlayHistoryAdapter(Context context, boolean isSelf, boolean isHistory) {
        super(context);
        this.isSelf = isSelf;
        this.isHistory = isHistory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEditingListener(OnEditingListener editingListener) {
        this.editingListener = editingListener;
    }

    /**
     * Refreshes the old row before the change and the new row after it, so that on rebind the old
     * row hides its delete marker and the new row can show it.
     */
    public void setEditingIndex(int editingIndex) {
        notifyItemChanged(this.editingIndex);
        this.editingIndex = editingIndex;
        notifyItemChanged(editingIndex);
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Keeps the editing state valid after the data shrinks. With no selection or no items left,
     * editing ends and the listener is told. An index past the end is clamped to the last row,
     * e.g. with 3 items left an index of 3 becomes 2, and with 0 items it becomes -1. Every row is
     * then rebound.
     */
    public void removePosition(int position) {
        if (editingIndex < 0 || getItemCount() == 0) {
            isEditing = false;
            if (editingListener != null) {
                editingListener.onEditing(isEditing);
            }
        }
        if (editingIndex >= getItemCount()) {
            editingIndex = getItemCount() - 1;
        }
        for (int j = 0; j < getItemCount(); j++) {
            notifyItemChanged(j);
        }
    }

    /**
     * Leaves editing mode whatever the current state, clears the selection, redraws all rows so
     * their markers hide, and then notifies the listener.
     */
    public void resetEditing() {
        isEditing = false;
        editingIndex = -1;
        for (int j = 0; j < getItemCount(); j++) {
            notifyItemChanged(j);
        }
        if (editingListener != null) {
            editingListener.onEditing(isEditing());
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_user_more_library;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so the viewType that getItemLayoutId receives is
        // always 0.
        return 0;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, PlayHistoryBean item, int position) {

        setItemData(helper, position, item);

    }

    private void setItemData(final CommonRecyclerViewHolder helper, final int position,
                             PlayHistoryBean libraryVideoInfo) {
        if (libraryVideoInfo == null) {
            LogUtil.d(TAG, "libraryVideoInfo is null and return");
            return;
        }

        try {

            // Type 0 carries a Program and any other type carries a LibraryVideoInfo. If that
            // payload is null, the row keeps whatever title and image it last showed.
            if (libraryVideoInfo.getType() == 0) {
                Program program = libraryVideoInfo.getProgram();
                if (program != null) {
                    helper.getHolder().setText(R.id.title, program.getName())
                            .showImage(R.id.image, program.getImgV(), R.drawable.launcher_item_logo);
                }
            } else {
                LibraryVideoInfo info = libraryVideoInfo.getVideoInfo();
                if (info != null) {
                    helper.getHolder().setText(R.id.title, info.getName())
                            .showImage(R.id.image, info.getPoster(), R.drawable.launcher_item_logo);
                }
            }

            if (isSelf || isHistory) {
                // The handlers capture the position passed in at bind time, so the index they
                // store is this row's position as of its last bind.
                helper.getHolder().getConvertView().setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // 按菜单键 删除
                        if (KeyEvent.KEYCODE_MENU == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {

                            // Entering editing selects this row. Leaving it first refreshes the
                            // previously selected row so its marker hides, then clears the index.
                            isEditing = !isEditing;
                            if (isEditing) {
                                editingIndex = position;
                            } else {
                                notifyItemChanged(editingIndex);
                                editingIndex = -1;
                            }

                            // Updates this row's marker at once instead of waiting for a rebind.
                            helper.getHolder().setVisibility(R.id.delete,
                                    !isEditing ? View.GONE : View.VISIBLE);

                            if (editingListener != null) {
                                editingListener.onEditing(isEditing());
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                helper.getHolder().getConvertView().setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        // Long click follows the same toggle as the menu key, for input without a
                        // menu key.
                        isEditing = !isEditing;
                        if (isEditing) {
                            editingIndex = position;
                        } else {
                            notifyItemChanged(editingIndex);
                            editingIndex = -1;
                        }

                        helper.getHolder().setVisibility(R.id.delete,
                                !isEditing ? View.GONE : View.VISIBLE);

                        if (editingListener != null) {
                            editingListener.onEditing(isEditing());
                        }

                        return true;
                    }
                });
                // Restores the marker from the shared state on every bind. For example, with
                // editingIndex 2 and editing on, position 2 shows the marker and every other row
                // hides it.
                if (editingIndex == position) {
                    helper.getHolder().setVisibility(R.id.delete,
                            isEditing ? View.VISIBLE : View.GONE);
                } else {
                    helper.getHolder().setVisibility(R.id.delete, View.GONE);
                }
            }

        } catch (Exception e) {
            // Any failure while binding is only printed, and the row may be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the entry at the clicked position and hands it to LauncherUtil.showPlayHistory.
     */
    public void onItemClick(int position) {

        LauncherUtil.showPlayHistory(getItem(position));

    }

    @Override
    public void setDatas(List<PlayHistoryBean> datas) {
        super.setDatas(datas);
    }

    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        // Passes the poster view to the holder's clearCache before the base class handles
        // recycling.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }

}

/*
 * Binds library video items into a list of cards and runs an editing mode in which one card shows
 * a delete mark. When built for the user's own library (isSelf) or for history (isHistory), each
 * card gets a key listener and a long-click listener. These toggle the shared isEditing flag, move
 * editingIndex, report the change through OnEditingListener and ask the LibraryScrollListener to
 * scroll. In the own library, position 0 is drawn as an edit tile instead of the item's name and
 * poster. Clicks open the detail page through LauncherUtil, and resetEditing and removePosition
 * let callers end or repair editing after the data changes.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherPresenter;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.focus.OnEditingListener;
import com.belnelia.tvliveremote.pages.launcher.intf.LibraryQrCodeListener;
import com.belnelia.tvliveremote.pages.launcher.intf.LibraryScrollListener;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

import java.util.List;

public class UserMoreLibraryAdapter extends CommonRecyclerViewAdapter<LibraryVideoInfo> {

    /**
     * isSelf and isHistory are fixed at construction; either one turns on the key and long-click
     * editing handlers in setItemData.
     */
    private boolean isSelf = false;
    private boolean isHistory = false;
    private boolean isEditing = false; // 是否是编辑模式
    /**
     * Adapter position of the card carrying the delete mark while editing; -1 means no card.
     */
    private int editingIndex = -1;
    /**
     * Library name passed on to the detail page in onItemClick.
     */
    private String name;

    private OnEditingListener editingListener;
    private LibraryScrollListener scrollListener;
    private LibraryQrCodeListener qrCodeListener;
    private static final String TAG = "UserMoreLibrayAdapter";

    public final static String FROM_TYPE = "privateLibrary";

    public UserMoreLibraryAdapter(Context context, boolean isSelf, boolean isHistory) {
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

    public void setScrollListener(LibraryScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setQrCodeListener(LibraryQrCodeListener qrCodeListener) {
        this.qrCodeListener = qrCodeListener;
    }

    /**
     * Notifies the old row before moving and the new row after, so both rebind and the delete mark
     * moves from one to the other.
     */
    public void setEditingIndex(int position) {
        notifyItemChanged(editingIndex);
        this.editingIndex = position;
        notifyItemChanged(this.editingIndex);
    }

    public int getEditingIndex() {
        return editingIndex;
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Brings editing state back into range after the data shrinks. If no real item is marked
     * (editingIndex below 1) or only one item is left, editing ends and the listener hears false.
     * An index past the end is then pulled back to the last one: with 4 items and editingIndex 4,
     * it becomes 3. All rows rebind because positions may have shifted.
     */
    public void removePosition(int position) {
        if (editingIndex < 1 || getItemCount() == 1) {
            isEditing = false;
            editingIndex = -1;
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
     * Leaves editing, rebinds every row so each delete mark is hidden, then tells the listener
     * editing is now false.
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

    /**
     * Every row uses the same layout, so one view type is enough.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder helper, LibraryVideoInfo item, int position) {
        setItemData(helper, position, item);
    }

    /**
     * Returns early for a null item, leaving the holder showing whatever it last held.
     */
    private void setItemData(final CommonRecyclerViewHolder helper, final int position, final LibraryVideoInfo libraryVideoInfo) {
        if (libraryVideoInfo == null) {
            LogUtil.d(TAG, "libraryVideoInfo is null and return");
            return;
        }
        try {
            // In the own library, position 0 shows the edit image with no title instead of the
            // item's name and poster.
            if (isSelf && position == 0) {
                helper.getHolder().setVisibility(R.id.title, View.GONE)
                        .setImageResource(R.id.image, R.drawable.wechat_scan_edit);
            } else {
                // launcher_item_logo is handed to showImage as the default image for the poster.
                helper.getHolder().setText(R.id.title, libraryVideoInfo.getName())
                        .showImage(R.id.image, libraryVideoInfo.getPoster(),
                                R.drawable.launcher_item_logo);
            }

            // Only own-library and history lists can be edited; other lists get no key or
            // long-click handlers, and their delete mark is left as bound.
            if (isSelf || isHistory) {
                // The listener captures position at bind time, so it stays correct only until the
                // row is rebound.
                helper.getHolder().getConvertView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only key-down is handled, so each press acts once and the matching
                        // key-up passes through.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (KeyEvent.KEYCODE_MENU == keyCode) {
                                // With one item, the own library holds just the edit tile, so the
                                // menu key offers the QR code instead of entering editing.
                                if (isSelf && getItemCount() == 1) {
                                    if (qrCodeListener != null) {
                                        qrCodeListener.popQrCode();
                                    }
                                } else {
                                    isEditing = !isEditing;
                                    // The edit tile cannot be marked. Entering editing from it
                                    // marks position 1 and scrolls there; leaving rebinds the
                                    // marked row before the index is cleared.
                                    if (isSelf && position == 0) {
                                        if (isEditing) {
                                            editingIndex = 1;
                                            if (scrollListener != null) {
                                                scrollListener.onScrollTo(1);
                                            }
                                        } else {
                                            notifyItemChanged(editingIndex);
                                            editingIndex = -1;
                                        }
                                    } else {
                                        if (isEditing) {
                                            editingIndex = position;
                                        } else {
                                            notifyItemChanged(editingIndex);
                                            editingIndex = -1;
                                        }
                                        // This holder's mark changes now; the row that leaves
                                        // editing is bound again.
                                        helper.getHolder().setVisibility(R.id.delete, isEditing ? View.VISIBLE : View.GONE);
                                    }
                                    if (editingListener != null) {
                                        editingListener.onEditing(isEditing());
                                    }
                                }
                                // The menu key is consumed in every branch.
                                return true;
                            }
                            // While editing the own library, two keys are consumed: left on
                            // position 1, and up on position 6, which also scrolls back to
                            // position 1.
                            if (isEditing && isSelf) {
                                if (position == 1 && KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                    return true;
                                }
                                if (position == 6 && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                                    if (scrollListener != null) {
                                        scrollListener.onScrollTo(1);
                                    }
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });
                // A long press runs the same toggle as the menu key above.
                helper.getHolder().getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (isSelf && getItemCount() == 1) {
                            if (qrCodeListener != null) {
                                qrCodeListener.popQrCode();
                            }
                        } else {
                            isEditing = !isEditing;
                            if (isSelf && position == 0) {
                                if (isEditing) {
                                    editingIndex = 1;
                                    if (scrollListener != null) {
                                        scrollListener.onScrollTo(1);
                                    }
                                } else {
                                    notifyItemChanged(editingIndex);
                                    editingIndex = -1;
                                }
                            } else {
                                if (isEditing) {
                                    editingIndex = position;
                                } else {
                                    notifyItemChanged(editingIndex);
                                    editingIndex = -1;
                                }
                                helper.getHolder().setVisibility(R.id.delete, isEditing ? View.VISIBLE : View.GONE);
                            }
                            if (editingListener != null) {
                                editingListener.onEditing(isEditing());
                            }
                        }
                        return true;
                    }
                });

                // Restores the delete mark on rebind: only the row at editingIndex shows it, and
                // only while editing.
                if (editingIndex == position) {
                    helper.getHolder().setVisibility(R.id.delete, isEditing ? View.VISIBLE : View.GONE);
                } else {
                    helper.getHolder().setVisibility(R.id.delete, View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Own-library items always count as being in the user's library. For other items, the detail
     * API string is looked up in LauncherPresenter.myLibrary; an empty string leaves the flag
     * false.
     */
    public void onItemClick(int position) {
        LibraryVideoInfo library = getItem(position);
        String detailApi = library.getDetailApi();
        boolean containsMyLib = isSelf;
        if (!isSelf && !TextUtils.isEmpty(detailApi)) {
            containsMyLib = LauncherPresenter.myLibrary.contains(detailApi);
        }
        LauncherUtil.showLibraryDetails("favorite", getItem(position), name, containsMyLib);
    }

    @Override
    public void setDatas(List<LibraryVideoInfo> data) {
        super.setDatas(data);
    }

    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        // Clears the image cache for the card's image before the holder is reused.
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }
}

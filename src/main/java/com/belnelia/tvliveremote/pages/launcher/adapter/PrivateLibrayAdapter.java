/*
 * Binds private-library videos into a grid of fixed slots. In header mode, positions 0 and 10 show
 * an edit tile and a "more" tile instead of their data. In more mode, position 10 shows the "more"
 * tile. Clicks on those tiles open either an edit QR dialog or the more-library page, and clicks
 * on other items open library details along with a flag saying whether the video is in the user's
 * library. The deviceId and name set through the setters are forwarded on click, so they must be
 * set before items are clicked.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherPresenter;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.fragment.EditLibraryQrFragment;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

import java.util.List;

/**
 * 私有库 adapter
 */
public class PrivateLibrayAdapter extends CommonRecyclerViewAdapter<LibraryVideoInfo> {
	
    public static final String FROM_TYPE = "privateLibrary";
	
	private static final String TAG = "PrivateLibrayAdapter";

	private String deviceId;
	private String name;
	
	/**
	 * Enables the fixed edit tile at position 0 and the "more" tile at position 10.
	 */
	private boolean isHeaderType = false;  //是否用于显示头部或尾部编辑的item
	/**
	 * Enables only the "more" tile at position 10.
	 */
	private boolean isMoreType; 
	
	/**
	 * Used only to show the edit QR dialog from onItemClick.
	 */
	private FragmentManager manager;

	public PrivateLibrayAdapter(Activity context, FragmentManager fragmentManager, boolean isHeaderType, boolean isMoreType) {
		super(context);
		this.isHeaderType = isHeaderType;
		this.isMoreType = isMoreType;
		manager = fragmentManager;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_private_library;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindItemHolder(final CommonRecyclerViewHolder helper, LibraryVideoInfo item, final int position) {
		
	    setItemData(helper, position, item);
	    
	}
	
	private void setItemData(final CommonRecyclerViewHolder helper, final int position, LibraryVideoInfo libraryVideoInfo) {
        if (libraryVideoInfo == null) {
            LogUtil.d(TAG, "libraryVideoInfo is null and return");
            return;
        }

        try {
            // In header mode the data item at a fixed slot is ignored and a titleless drawable is
            // shown. For example, with 11 items, position 10 shows the "more" tile instead of the
            // eleventh video.
            if (isHeaderType && (position == 0 || position == 10)) {
                if (position == 0) {
                    helper.getHolder().setVisibility(R.id.title, View.GONE)
                    .setImageResource(R.id.image, R.drawable.edit_private_library);
                } else if (position == 10) {
                    helper.getHolder().setVisibility(R.id.title, View.GONE)
                    .setImageResource(R.id.image, R.drawable.libray_get_more);
                }
            } else if (isMoreType && position == 10) {
                helper.getHolder().setVisibility(R.id.title, View.GONE)
                .setImageResource(R.id.image, R.drawable.libray_get_more);
            } else {
                // Regular items show the video name and poster, with the launcher logo as the
                // placeholder image.
                helper.getHolder().setText(R.id.title, libraryVideoInfo.getName())
                .showImage(R.id.image, libraryVideoInfo.getPoster(),
                        R.drawable.launcher_item_logo);
            }

            // Consumes DPAD right on the last row so the default focus search does not run there;
            // every other key is left for normal handling.
            helper.getHolder().getConvertView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                        if (position == getItemCount() - 1) {
                            return true;
                        }
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void onItemClick(int position) {
	
	    // Uses the same slot rules as binding, so the tiles shown as edit or "more" are the ones
	    // that react as such.
	    if ((isHeaderType && (position == 0 || position == 10)) || (isMoreType && position == 10)) {
	        boolean tmpSelf = false;
	        // tmpSelf is true only for header-mode tiles, and it is passed on to mark the user's
	        // own library.
	        if (isHeaderType && (position == 0 || position == 10)) {
                tmpSelf = true;
            }
	        // With one item, the header-mode edit tile is the only entry, so the QR editing dialog
	        // opens instead of the more-library page.
	        if (tmpSelf && getItemCount() == 1) {
	            EditLibraryQrFragment fragment = EditLibraryQrFragment.newInstance();
                // The presenter is built with the fragment and the use cases before the dialog is
                // shown; this adapter keeps no reference to it.
                new ProgramPresenter(UseCaseHandler.getInstance(), fragment, new GetDeviceInfo(), new GetLinkcode(),
                        new GetProgram(), new GetProgramList(), new GetProgramByUrl(), new AddVideo2Library(),
                        new GetQrcode());
                fragment.show(manager, "com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");
            } else {
    	        LauncherUtil.showMoreLibraryInfo(deviceId, name, tmpSelf, false);
            }
	    } else {
	        // In header mode every regular item counts as in the user's library. Otherwise
	        // membership is looked up in LauncherPresenter.myLibrary by detail API, and an empty
	        // detail API leaves it false.
	        String detailApi = getItem(position).getDetailApi();
	        boolean containsMyLib = isHeaderType;
	        if (!isHeaderType && !TextUtils.isEmpty(detailApi)) {
	            containsMyLib = LauncherPresenter.myLibrary.contains(detailApi);
	        }
	        LauncherUtil.showLibraryDetails("favorite", getItem(position), name, containsMyLib);
		}
	}

	@Override
	public void setDatas(List<LibraryVideoInfo> datas) {
		super.setDatas(datas);
	}

	@Override
	public void onViewRecycled(CommonRecyclerViewHolder holder) {
		// Hands the poster view to the holder's clearCache before the base class handles
		// recycling.
		holder.getHolder().clearCache(
				(ImageView) holder.getHolder().getView(R.id.image));
		super.onViewRecycled(holder);
	}
}

/*
 * Shows one row per user library, and each row holds a nested horizontal TvRecyclerView fed by its
 * own PrivateLibrayAdapter. Row 0 is the current device's library: it gets a fixed title and a
 * blank leading entry, while other rows show a masked owner name. Focus from every nested row
 * comes together here: selection moves a shared focus border and a single flashing view. Losing
 * focus schedules a check that hides the border when no row has focus and asks for more libraries
 * when focus is within the last five rows.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.focus.OnLoadMoreUserLibrary;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLibrayAdapter extends CommonRecyclerViewAdapter<UserLibraryInfo> implements MetroTitleItemDecoration.Adapter {


    private static final String TAG = "UserLibrayAdapter";
    private FragmentManager manager;
    private Activity activity;
    private SimpleFocusBorder mFocusBorder;

    /**
     * The one view currently flashing, shared by the listeners of every row. It is held weakly so
     * a recycled item view is not kept alive.
     */
    private WeakReference<FlashRelativeLayout> flashView;
    /**
     * Nested list per outer position. Binding a position again replaces its entry, and checkFocus
     * reads the entries.
     */
    private Map<Integer,TvRecyclerView> recyclerViewMap = new HashMap<>();
    public static final String FROM_TYPE = "userLibrary";



    public UserLibrayAdapter(Activity context, FragmentManager manager) {
        super(context);
        activity = context;
        this.manager = manager;
        // The focus border is only available when the activity implements the helper interface.
        // Otherwise focus-border calls do nothing.
        if (mFocusBorder == null && activity instanceof BaseFragment.FocusBorderHelper) {
            mFocusBorder = ((BaseFragment.FocusBorderHelper) activity).getFocusBorder();
        }
    }


    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_user_library;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItemHolder(final CommonRecyclerViewHolder helper, final UserLibraryInfo item, final int position) {
        setItemData(helper,position,item);

    }

    private void setItemData(final CommonRecyclerViewHolder helper, final int position,UserLibraryInfo userLibraryInfo) {
        if(userLibraryInfo == null) {
            LogUtil.d(TAG,"userLibraryInfo is null and return");
            return;
        }
        try {
            String userName = userLibraryInfo.getName();
            // Row 0 always uses the fixed own-library title. Other names of two or more characters
            // lose their last character to a star, e.g. "abcd" becomes "abc*". Shorter or empty
            // names get a fully masked title.
            if(position == 0) {
                userName = "我的片库";
            } else {
                if (!TextUtils.isEmpty(userName) && userName.length() >= 2) {
                    userName = "网友 " + userName.substring(0,userName.length() - 1) + "* 的片库";
                } else {
                    userName = "网友 *  的片库";
                }
            }
            helper.getHolder().setText(R.id.title, userName);

            TvRecyclerView recyclerView = (TvRecyclerView)helper.getHolder().getView(R.id.list);
            // A fresh inner adapter is built on every bind. The two boolean flags are opposite:
            // the first is true only for row 0, and the second only for other rows.
            final PrivateLibrayAdapter adapter = new PrivateLibrayAdapter(activity, manager,position == 0,position == 0 ? false : true);
            recyclerView.setSpacingWithMargins(0, 15);
            recyclerView.setSelectedItemAtCentered(false);
            if(position == 0) {
                // Row 0 uses this device's id; other rows use the device id stored in their
                // library info.
                adapter.setDeviceId(DeviceUtil.getJid());
            } else {
                adapter.setDeviceId(userLibraryInfo.getDeviceId());
            }

            adapter.setName(userName);
            List<LibraryVideoInfo> tempList = new ArrayList<LibraryVideoInfo>();
            if(userLibraryInfo.getData() != null && !userLibraryInfo.getData().isEmpty()) {
                tempList.addAll(userLibraryInfo.getData());
                // Rows show at most 11 entries. In row 0 the blank entry is inserted first, so
                // with 15 videos row 0 shows the blank plus 10 videos and other rows show 11
                // videos.
                if(tempList.size() >= 11) {
                    if(position == 0) {
                        tempList.add(0,new LibraryVideoInfo());
                    }
                    adapter.setDatas(tempList.subList(0,11));
                } else {
                    if(position == 0) {
                        tempList.add(0,new LibraryVideoInfo());
                    }
                    adapter.setDatas(tempList);
                }
            } else {
                // An empty library gives row 0 only its blank entry. Other rows never call
                // setDatas, so their new adapter keeps its initial data.
                if(position == 0) {
                    tempList.add(0,new LibraryVideoInfo());
                    adapter.setDatas(tempList);
                }
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setOnItemListener(new SimpleOnItemListener() {

                @Override
                public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                    // Moves the border first, then stops the old flash before starting the new
                    // one, so only one view in the whole list flashes.
                    onMoveFocusBorder(itemView);

                    if (flashView != null && flashView.get()!=null){
                        flashView.get().flash(false);
                    }
                    FlashRelativeLayout newView = (FlashRelativeLayout) itemView.findViewById(R.id.flash);
                    if (newView != null){
                        newView.flash(true);
                        flashView = new WeakReference<FlashRelativeLayout>(newView);
                    }

                }

                @Override
                public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                    adapter.onItemClick(position);

                }
            });
            recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Checking is deferred by 50 ms so focus has settled on its new view. Removing
                    // the pending check first keeps quick focus changes from queueing several
                    // checks.
                    if (!hasFocus) {
                        handler.removeCallbacks(checkFocusRunnable);
                        handler.postDelayed(checkFocusRunnable, 50);

                    }
                }
            });
            recyclerViewMap.put(position,recyclerView);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds the
     * adapter.
     */
    private Handler handler = new Handler();

    private Runnable checkFocusRunnable = new Runnable() {
        @Override
        public void run() {
            checkFocus();
        }
    };

    private void checkFocus() {
        boolean hasFocus = false;
        int focusIndex = -1;

        // Looks up keys 0 through size-1. If several nested lists report focus, the last one found
        // wins.
        for(int i = 0 ;i < recyclerViewMap.size() ; i++) {
            TvRecyclerView tmpRecycleView = recyclerViewMap.get(i);
            if(tmpRecycleView!=null && tmpRecycleView.hasFocus()){
                hasFocus = true;
                focusIndex = i;
            }
        }

        if(hasFocus){
            if (loadMoreListener != null) {
                // Loading more is requested when the focused row is one of the last five. For
                // example, with 20 rows, focus on rows 15 to 19 calls the listener.
                if(focusIndex == getItemCount()-2 || focusIndex == getItemCount()-1 || focusIndex == getItemCount()-3 || focusIndex == getItemCount()-4|| focusIndex == getItemCount()-5)
                    loadMoreListener.onLoadMoreUserLibrary();
            }

        }


        if (mFocusBorder != null) {
            // The border is shown only while a nested list holds focus, and hidden once focus has
            // left all of them.
            mFocusBorder.setVisible(hasFocus);
        }
    }



    @Override
    public void setDatas(List<UserLibraryInfo> datas) {
        super.setDatas(datas);
    }


    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
        super.onViewRecycled(holder);
    }

    @Override
    public View getTitleView(int index, RecyclerView parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_title, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        imageView.setVisibility(View.GONE);
        // Row 0 gets the fixed own-library label; other rows use the item's raw, unmasked name
        // followed by a fixed suffix. The header icon is always hidden.
        title.setText( index == 0 ? "我的片库" : getItem(index).getName() + "的片库");
        view.setVisibility(View.VISIBLE);
        return view;
    }


    private void onMoveFocusBorder(View itemView) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(itemView, R.id.focus_border);
        }
    }

    private OnLoadMoreUserLibrary loadMoreListener;


    /**
     * Without a listener, checkFocus only updates the focus border and never asks for more data.
     */
    public void setLoadMoreListener(OnLoadMoreUserLibrary loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


}

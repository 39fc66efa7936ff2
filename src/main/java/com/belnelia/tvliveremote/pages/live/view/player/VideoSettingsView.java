/*
 * A two-pane live settings overlay inflated from layout_video_settings: a menu TvRecyclerView and
 * a content TvRecyclerView. Callers supply both adapters and item listeners, and the setters
 * forward them to the matching list while keeping a reference. Both panes use the same adapter
 * type, LiveSettingsContentAdapter. Activation positions are passed straight to the lists, so
 * highlighting rules live in TvRecyclerView.
 */
package com.belnelia.tvliveremote.pages.live.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.adapter.LiveSettingsContentAdapter;
import com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget.TvRecyclerView;

public class VideoSettingsView extends FrameLayout {

    public static final int DURATION_ANIMATOR = 200;

    private View rootView;

    private TvRecyclerView mRecyclerViewMenu;
    private TvRecyclerView mRecyclerViewContent;
    /**
     * Listener references kept alongside the lists. Only the setters below write them.
     */
    private TvRecyclerView.OnItemListener mOnLiveSettingsMenuItemListener;
    private TvRecyclerView.OnItemListener mOnLiveSettingsContentItemListener;

    /**
     * The menu pane reuses the content adapter type. The trailing comments label the menu and its
     * content.
     */
    private LiveSettingsContentAdapter mLiveSettingsMenuAdapter;// 直播设置菜单
    private LiveSettingsContentAdapter mLiveSettingsContentAdapter;// 直播设置菜单内容

    public VideoSettingsView(Context context) {
        this(context, null);
    }

    public VideoSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_settings, this);

        mRecyclerViewMenu = (TvRecyclerView) rootView.findViewById(R.id.live_setting_menu);
        mRecyclerViewContent = (TvRecyclerView) rootView.findViewById(R.id.live_setting_content);
    }

    /**
     * The adapter is stored before being attached, so the field and the list always refer to the
     * same adapter.
     */
    public void setLiveSettingsMenuAdapter(LiveSettingsContentAdapter liveSettingsMenuAdapter) {
        mLiveSettingsMenuAdapter = liveSettingsMenuAdapter;
        mRecyclerViewMenu.setAdapter(mLiveSettingsMenuAdapter);
    }

    public void setLiveSettingsContentAdapter(LiveSettingsContentAdapter liveSettingsContentAdapter) {
        mLiveSettingsContentAdapter = liveSettingsContentAdapter;
        mRecyclerViewContent.setAdapter(mLiveSettingsContentAdapter);
    }

    /**
     * Each pane has its own listener, so menu and content events reach separate handlers.
     */
    public void setOnLiveSettingsMenuItemListener(TvRecyclerView.OnItemListener onLiveSettingsMenuItemListener) {
        mOnLiveSettingsMenuItemListener = onLiveSettingsMenuItemListener;
        mRecyclerViewMenu.setOnItemListener(mOnLiveSettingsMenuItemListener);
    }

    public void setOnLiveSettingsContentItemListener(TvRecyclerView.OnItemListener onLiveSettingsContentItemListener) {
        mOnLiveSettingsContentItemListener = onLiveSettingsContentItemListener;
        mRecyclerViewContent.setOnItemListener(mOnLiveSettingsContentItemListener);
    }

    /**
     * Marks a row in the menu pane as activated through TvRecyclerView.setItemActivated. The
     * position is forwarded without any bounds check here.
     */
    public void setMenuItemActivated(int position) {
        mRecyclerViewMenu.setItemActivated(position);
    }

    /**
     * Marks a row in the content pane as activated, in the same way as setMenuItemActivated.
     */
    public void setMenuConetenActivated(int position) {
        mRecyclerViewContent.setItemActivated(position);
    }

}

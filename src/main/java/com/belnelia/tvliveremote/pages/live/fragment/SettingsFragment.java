/*
 * Shows a two-column settings dialog in which the menu column picks stream source or decoding, and
 * the content column lists the options for that row. The fragment's argument Bundle holds the
 * mutable state, namely stream count, stream id and decode type. newInstance seeds it, a
 * StreamEvent overwrites the stream values, and a content click writes the chosen index and
 * reports it to the host. Selecting a menu row swaps the content list and highlights the stored
 * value. Clicking a content item stores it, calls the host and dismisses the dialog. Events are
 * received only between onStart and onStop, and each event calls update to rebuild the stream
 * list.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.StreamEvent;
import com.belnelia.tvliveremote.pages.live.adapter.LiveSettingsContentAdapter;
import com.belnelia.tvliveremote.pages.live.view.player.VideoSettingsView;
import com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends DialogFragment {
    private OnSettingsInteractionListener mListener;
    /**
     * The order here defines menuPosition, where index 0 is the stream source and index 1 is
     * decoding. Both switch statements rely on this order.
     */
    private static final List<String> mMenu = Arrays.asList("直播选源", "视频解码");
    /**
     * The index of a chosen entry (0 to 2) is what gets stored and reported as the decode type.
     */
    private static final List<String> mMenuItemDecode = Arrays.asList("智能解码", "硬解码", "软解码");
    /**
     * update rebuilds this list from the stream count. Because it is static, every instance shares
     * it.
     */
    private static final List<String> mMenuItemStream = new ArrayList<>();
    @BindView(R.id.video_setting)
    VideoSettingsView mVideoSettingsView;
    private LiveSettingsContentAdapter mLiveSettingsMenuAdapter;
    private LiveSettingsContentAdapter mLiveSettingsContentAdapter;
    /**
     * This is the last selected menu row. It starts at 0, so update fills the stream options at
     * first. The click handler uses it to decide which setting a content position belongs to.
     */
    private int menuPosition;

    public static final String KEY_STREAM_COUNT = "stream_count";
    public static final String KEY_STREAM_ID = "stream_id";
    public static final String KEY_DECODE_TYPE = "decode_type";

    public SettingsFragment() {

    }

    /**
     * 获取实例
     *
     * @param count  流个数
     * @param id     流id
     * @param decode 解码
     * @return Fragment
     */
    public static SettingsFragment newInstance(int count, int id, int decode) {
        Bundle args = new Bundle();
        args.putInt(KEY_STREAM_COUNT, count);
        args.putInt(KEY_STREAM_ID, id);
        args.putInt(KEY_DECODE_TYPE, decode);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSettingsInteractionListener) {
            mListener = (OnSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // 绑定布局文件
        View view = inflater.inflate(R.layout.fragment_live_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化适配器
        mLiveSettingsMenuAdapter = new LiveSettingsContentAdapter(getContext());
        mLiveSettingsContentAdapter = new LiveSettingsContentAdapter(getContext(),true);
        mVideoSettingsView.setLiveSettingsMenuAdapter(mLiveSettingsMenuAdapter);
        mVideoSettingsView.setLiveSettingsContentAdapter(mLiveSettingsContentAdapter);
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mVideoSettingsView.setOnLiveSettingsMenuItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The stored value is used directly as a row index in the content column. For
                // example, stream id 1 highlights the second stream entry. Any row other than 0 or
                // 1 keeps the current content but still notifies.
                menuPosition = position;
                switch (menuPosition) {
                    case 0: {
                        // 设置当前项
                        mVideoSettingsView.setMenuConetenActivated(getStreamId());
                        mLiveSettingsContentAdapter.setCurrentPos(getStreamId());
                        mLiveSettingsContentAdapter.setDatas(mMenuItemStream);
                        break;
                    }
                    case 1: {
                        mVideoSettingsView.setMenuConetenActivated(getDecodeType());
                        mLiveSettingsContentAdapter.setCurrentPos(getDecodeType());
                        mLiveSettingsContentAdapter.setDatas(mMenuItemDecode);
                        break;
                    }
                }
                mLiveSettingsContentAdapter.notifyDataSetChanged();
            }
        });
        mVideoSettingsView.setOnLiveSettingsContentItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                switch (menuPosition) {
                    case 0: {
                        // The clicked position is stored as the stream id or decode type. The
                        // dialog is dismissed after any click, even when menuPosition matches
                        // neither case.
                        setStreamId(position);
                        break;
                    }
                    case 1: {
                        setDecodeType(position);
                        break;
                    }
                }
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume makes the lists match arguments that may have changed while the
        // dialog was not showing.
        update();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册eventbus事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamEvent(StreamEvent event) {
        // Only the stream count and stream id are overwritten. The decode type keeps its value.
        getArguments().putInt(KEY_STREAM_COUNT, event.streamCount);
        getArguments().putInt(KEY_STREAM_ID, event.streamId);
        update();
    }

    /**
     * 获取传递过来的流数量
     *
     * @return 流数量
     */
    private int getStreamCount() {
        // Yields 0 when the key is absent, which gives an empty stream list.
        return getArguments().getInt(KEY_STREAM_COUNT);
    }

    /**
     * 获取传递过来的流id
     *
     * @return 流id
     */
    private int getStreamId() {
        return getArguments().getInt(KEY_STREAM_ID);
    }

    /**
     * 获取传递过来的解码类型
     *
     * @return 解码类型
     */
    private int getDecodeType() {
        return getArguments().getInt(KEY_DECODE_TYPE);
    }

    /**
     * 设置流id
     *
     * @param value 流id
     */
    private void setStreamId(int value) {
        // Writing the value into the arguments lets a later menu selection highlight it. The host
        // is notified afterwards.
        getArguments().putInt(KEY_STREAM_ID, value);
        if (mListener != null) {
            mListener.onStreamInteraction(value);
        }
    }

    /**
     * 设置解码类型
     *
     * @param value 解码类型
     */
    private void setDecodeType(int value) {
        getArguments().putInt(KEY_DECODE_TYPE, value);
        if (mListener != null) {
            mListener.onDecodeInteraction(value);
        }
    }

    /**
     * 更新显示
     */
    private void update() {
        mMenuItemStream.clear();
        // The labels are numbered 1 to count, while the stored stream id is a 0-based index. For
        // example, a count of 3 gives three entries, and stream id 0 selects the first. A count of
        // 0 or less leaves the list empty.
        for (int i = 1; i < getStreamCount() + 1; i++) {
            mMenuItemStream.add("视频源" + i);
        }
        // The content column is given the stream list only while the stream menu row is selected.
        // Both adapters are notified here.
        if (menuPosition == 0) {
            mLiveSettingsContentAdapter.setDatas(mMenuItemStream);
        }
        mLiveSettingsContentAdapter.notifyDataSetChanged();
        // The menu data is reset to the same two entries on every update.
        mLiveSettingsMenuAdapter.setDatas(mMenu);
        mLiveSettingsMenuAdapter.notifyDataSetChanged();
    }

    /**
     * The host receives the chosen index for the stream source or decoding type.
     */
    public interface OnSettingsInteractionListener {
        void onStreamInteraction(int stream);
        void onDecodeInteraction(int decodeType);
    }
}

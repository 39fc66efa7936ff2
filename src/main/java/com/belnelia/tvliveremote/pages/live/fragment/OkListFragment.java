/*
 * Shows a full-screen, title-less dialog with three linked columns (groups, channels and the day's
 * programs) for choosing a live channel by D-pad. The presenter set through setPresenter fetches
 * each level, and its refresh callbacks post to a shared Handler that fills the matching adapter
 * and installs item listeners. Those listeners request the next level: a selected group asks for
 * channels, and a selected or focused channel asks for programs. The dialog's key listener moves
 * focus between the columns on left and right, and clicking a channel reports it to the attaching
 * context and dismisses the dialog. setPresenter must be called before the view is created,
 * because onViewCreated immediately calls getGroups.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgChannelListAdapter;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgGroupListAdapter;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgProgramListAdapter;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;
import com.belnelia.tvliveremote.pages.live.view.player.OkListView;
import com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget.SimpleListOnItemListener;

import java.util.List;

public class OkListFragment extends DialogFragment implements LiveContract.View {

    /**
     * The attaching context is stored in onAttach and cleared in onDetach. A channel click checks
     * it for null before reporting.
     */
    private OnOkListInteractionListener mListener;
    /**
     * Injected through setPresenter and used without a null check from onViewCreated onward.
     */
    private LiveContract.Presenter mPresenter;

    private LiveIepgGroupListAdapter mLiveGroupAdapter;
    private LiveIepgChannelListAdapter mLiveChannelAdapter;
    private LiveIepgProgramListAdapter mLiveProgramAdapter;

    /**
     * Created with the Looper of the thread that first loads this class and shared by all
     * instances. Every refresh callback posts through it, so adapter and view updates run on that
     * thread whichever thread the presenter calls back on.
     */
    private static Handler mHandler = new Handler();
    /**
     * Holds the last channel response that was accepted. refreshChannels compares the new response
     * against it to skip a list it is already showing.
     */
    private GetIepgChannelsResponse mChannelsResponse;

    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_GROUP_ID = "group_id";

    @BindView(R.id.okList)
    OkListView mOkListView;

    public OkListFragment() {

    }

    /**
     * 获取实例
     *
     * @param channelID 频道id
     * @param groupID   分组id
     * @return Fragment
     */
    public static OkListFragment newInstance(int channelID, String groupID) {
        // The channel id is stored as an int and the group id as a string. getGroupId later turns
        // an empty or absent group string into -1.
        Bundle args = new Bundle();
        args.putInt(KEY_CHANNEL_ID, channelID);
        args.putString(KEY_GROUP_ID, groupID);
        OkListFragment fragment = new OkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
        if (context instanceof OkListFragment.OnOkListInteractionListener) {
            mListener = (OkListFragment.OnOkListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOkListInteractionListener");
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

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // dialog的监听按键事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of DPAD_LEFT or DPAD_RIGHT returns true. Key-up events and all
                // other keys return false, so the dialog's default handling of them still runs.
                // The focus of the three columns is read before any change is made.
                boolean flag;
                final boolean groupFocus = mOkListView.isGroupListFocused();
                final boolean channelFocus = mOkListView.isChannelListFocused();
                final boolean programFocus = mOkListView.isProgramListFocused();
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    flag = false;
                } else {
                    flag = true;
                    switch (keyCode) {
                        // Left from the channel column goes back to groups. It hides the program
                        // column and its empty placeholder and clears the program data, so old
                        // programs are not shown when focus returns. Left from programs goes back
                        // to channels, and left from groups is consumed with no effect.
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            if (channelFocus) {
                                mOkListView.hideProgramList(true);
                                mOkListView.hideProgramNone(true);
                                mOkListView.setGroupListFocused();
                                mLiveProgramAdapter.setDatas(null);
                            } else if (programFocus) {
                                mOkListView.setChannelListFocused();
                            }
                            break;
                        }
                        // Right from groups focuses channels and shows the program column again.
                        // Right from channels focuses programs. Right from programs is consumed
                        // with no effect.
                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            if (groupFocus) {
                                mOkListView.setChannelListFocused();
                                mOkListView.hideProgramList(false);
                            } else if (channelFocus) {
                                mOkListView.setProgramListFocused();
                            }
                            break;
                        }
                        default:
                            flag = false;
                            break;
                    }
                }
                return flag;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        // 绑定控件
        View view = inflater.inflate(R.layout.fragment_live_oklist, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化适配器
        mLiveGroupAdapter = new LiveIepgGroupListAdapter(getContext());
        mLiveChannelAdapter = new LiveIepgChannelListAdapter(getContext());
        mLiveProgramAdapter = new LiveIepgProgramListAdapter(getContext());
        mOkListView.setLiveGroupAdapter(mLiveGroupAdapter);
        mOkListView.setLiveChannelAdapter(mLiveChannelAdapter);
        mOkListView.setLiveProgramAdapter(mLiveProgramAdapter);
        // 请求分组列表数据
        mPresenter.getGroups();
    }

    /**
     * 获取传递过来的频道id
     *
     * @return 频道id
     */
    private int getChannelId() {
        // Reads the argument bundle written by newInstance. Bundle.getInt yields 0 when the key is
        // absent.
        return getArguments().getInt(KEY_CHANNEL_ID);
    }

    /**
     * 获取传递过来的分组id
     *
     * @return 分组id
     */
    private int getGroupId() {
        int mGroupId;
        final String id = getArguments().getString(KEY_GROUP_ID);
        // For example, "12" gives 12, while null or "" gives -1, which refreshGroups resolves
        // through the channel id. A non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(id)) {
            mGroupId = -1;
        } else {
            mGroupId = Integer.parseInt(id);
        }
        return mGroupId;
    }

    @Override
    public void onLoadData(boolean data) {

    }


    @Override
    public void refreshGroups(final GetIepgGroupsTwoResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null response leaves the group column as it was.
                if (response != null) {
                    final List<VideoTypeTwo> groups = response.getVideoTypeList();
                    // Each time a group row is selected, that row's video type id is parsed and
                    // channels are requested for it, using the list from this response.
                    mOkListView.setOnIepgGroupItemListener(new SimpleListOnItemListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int
                                position, long id) {
                            int groupId = Integer.parseInt(groups.get(position).getVideoTypeId());
                            // 根据groupId拿取频道列表数据
                            mPresenter.getChannels(groupId, false);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // pos ends at the last group whose id matches, or 0 if none match. For
                    // example, with an empty group argument and a presenter that maps the channel
                    // to 3, the ids ["1","3","7"] give pos 1.
                    int pos = 0;
                    for (int i = 0; i < groups.size(); i++) {
                        final String videoTypeId = groups.get(i).getVideoTypeId();
                        int id = getGroupId();
                        if (id == -1) {
                            // 根据频道id获取到分组id
                            id = mPresenter.getIepgGroupIdByChannelId(getChannelId());
                        }
                        if (Integer.parseInt(videoTypeId) == id) {
                            pos = i;
                        }
                    }
                    // 设置数据
                    mLiveGroupAdapter.setDatas(groups);
                    // 设置当前项
                    mOkListView.setGroupItemActivated(pos);
                    mLiveGroupAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refreshChannels(final int groupId, final GetIepgChannelsResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A response is dropped when it holds the same channels as the cached list.
                // The listener, the activated row and the adapter then stay as they were.
                if (response != null && (mChannelsResponse == null || !mChannelsResponse
                        .getChannelInfo().equals(response.getChannelInfo()))) {
                    // 缓存频道列表数据
                    mChannelsResponse = response;
                    // The first response is always taken, because the cache starts null. After
                    // that, List.equals compares the old and new channel lists element by element.
                    final List<ChannelInfo> channelInfos = response.getChannelInfo();
                    mOkListView.setOnIepgChannelItemListener(new SimpleListOnItemListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            super.onFocusChange(v, hasFocus);
                            if (hasFocus) {
                                int pos = mOkListView.getChannelView().getSelectedItemPosition();
                                try {
                                    int channelID = channelInfos.get(pos).getChannelID();
                                    // 根据频道id拿取节目列表数据
                                    mPresenter.getChannelPrograms(groupId, channelID, SKTimeUtils
                                            .getCurrentDateDayBegin(), SKTimeUtils
                                            .getCurrentDateDayEnd());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            // Moving the selection in the channel column requests programs for the
                            // newly selected channel.
                            super.onItemSelected(parent, view, position, id);
                            try {
                                int channelID = channelInfos.get(position).getChannelID();
                                // 根据频道id拿取节目列表数据
                                mPresenter.getChannelPrograms(groupId, channelID, SKTimeUtils
                                        .getCurrentDateDayBegin(), SKTimeUtils
                                        .getCurrentDateDayEnd());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            super.onItemClick(parent, view, position, id);
                            try {
                                // The clicked channel goes to the host before the dialog is
                                // dismissed. With no listener attached, nothing happens and the
                                // dialog stays open.
                                ChannelInfo channelInfo = channelInfos.get(position);
                                if (mListener != null) {
                                    mListener.onChannel(channelInfo);
                                    getDialog().dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // pos2 is the last row whose channel id equals the argument channel id, or 0
                    // if none do. For example, ids [101, 102, 103] with an argument of 102 give
                    // pos2 = 1.
                    int pos2 = 0;
                    for (int i = 0; i < channelInfos.size(); i++) {
                        final int channelID = channelInfos.get(i).getChannelID();
                        int id = getChannelId();
                        if (channelID == id) {
                            pos2 = i;
                        }
                    }
                    // 设置频道列表数据
                    mLiveChannelAdapter.setDatas(channelInfos);
                    mOkListView.setChannelItemActivated(pos2);
                    mLiveChannelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refreshChannelPrograms(int channelID, final
            GetIepgChannelProgramResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty program list shows the "none" placeholder and clears the program
                // adapter. The previously installed program listener is left in place.
                if (response == null || response.getProgram() == null || response.getProgram()
                        .size() == 0) {
                    mOkListView.hideProgramNone(false);
                    mLiveProgramAdapter.setDatas(null);
                    mLiveProgramAdapter.notifyDataSetChanged();
                } else {
                    mOkListView.hideProgramNone(true);
                    final List<ProgramInfo> programInfo = response.getProgram();
                    mOkListView.setOnIepgProgramItemListener(new SimpleListOnItemListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            super.onFocusChange(v, hasFocus);
                            // On any focus change the row that is already activated is activated
                            // again, so the highlighted program stays marked.
                            mOkListView.setProgramItemActivated(mOkListView
                                    .getProgramItemActivated());
                        }
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            super.onItemClick(parent, view, position, id);
                        }
                    });
                    // 获取当前的节目
                    int currentProgramPosition = response.getLiveProgramPosition();
                    // 设置节目列表数据
                    mLiveProgramAdapter.setDatas(programInfo);
                    // 设置节目列表当前显示节目
                    mLiveProgramAdapter.setCurrentPos(currentProgramPosition);
                    mOkListView.setProgramItemActivated(currentProgramPosition);
                    mLiveProgramAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refreshPlayUrl(String info) {

    }

    @Override
    public void refreshChannelPlayUrl(int channelId) {

    }

    @Override
    public void setPresenter(LiveContract.Presenter present) {
        // This must run before onViewCreated, which calls getGroups without a null check.
        mPresenter = present;
    }

    /**
     * These are the host-side callbacks. onChannel receives the clicked channel just before the
     * dialog is dismissed.
     */
    public interface OnOkListInteractionListener {
        void onChannel(ChannelInfo info);
        void onProgram(ProgramInfo info);
    }
}

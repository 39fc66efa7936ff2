/*
 * Shows the details of one program in a full-screen dialog and lets the user start playback of one
 * of its episodes. The string passed to newInstance is read back in onResume and sent to the
 * presenter together with device-info and link-code requests. The presenter answers through
 * refreshProgram, refreshDeviceInfo and refreshLinkcode. Episodes from the program's subs list
 * fill a six-column grid whose adapter reads the shared subProgramList field directly, and a click
 * turns the chosen entry into VideoActivity extras. Network events re-request device info while
 * the fragment is started.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.portal.model.SubProgram;
import com.belnelia.tvliveremote.pages.search.SearchFragment;
import com.belnelia.tvliveremote.pages.search.SearchPresenter;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchWordsInfo;
import com.belnelia.tvliveremote.view.MarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * setPresenter must run before onResume, which calls mPresenter directly; the ProgramPresenter
 * constructor makes that call on the view it is given.
 */
public class ProgramDetailFragment extends DialogFragment implements ProgramContract.View, View.OnClickListener {

    private static final String TAG = "ProgramDetailFragment";

    /**
     * Argument key under which newInstance stores the string that onResume later passes to
     * getProgram.
     */
    private static final String KEY_ID = "DETAIL_URL";

    /**
     * Column count of the episode grid; the key listener also uses it to find the last cell of
     * each row.
     */
    private static final int GRID_COLUMNS_NUM = 6;

    /**
     * Number of characters counted as one plot line; refreshProgram uses it to decide where to put
     * the plot cursor.
     */
    private static final int EDITTEXT_LINE_LENGTH = 23;

    private GridAdapter gridAdapter = new GridAdapter();
    /**
     * Shared by refreshProgram, which replaces it, and by the adapter, click and key listeners,
     * which all index it by grid position; it starts empty, so the grid shows nothing until a
     * program arrives.
     */
    private List<SubProgram> subProgramList;

    /**
     * Kept from onCreateView so GridAdapter can inflate its cells.
     */
    private LayoutInflater mInflater;

    private ImageView detailQrCode;
    private ImageView posterImage;
    private MarqueeTextView videoTitle;
    private TextView videoScore1;
    private TextView videoScorePort;
    private TextView videoScore2;
    private ImageView videoScoreIcon;
    private TextView videoTime;
    private TextView videoDirector;
    private TextView videoType;
    private TextView videoStar;
    private EditText videoPlot;
    private GridView detailGrid;

    private Button search;

    private TextView wifiText;
    private TextView ipText;
    private TextView linkCode;
    private ImageView linkName;

    private ProgramContract.Presenter mPresenter;
    /**
     * Parses episode begin and end times written as yyyy-MM-dd HH:mm:ss.
     */
    private SimpleDateFormat mSimpleDateFormat;

    public ProgramDetailFragment() {
        subProgramList = new ArrayList<>();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Puts the program string in the fragment arguments, so it survives fragment recreation and
     * can be read back in onResume.
     */
    public static ProgramDetailFragment newInstance(String detailUrl) {
        Bundle args = new Bundle();
        args.putString(KEY_ID, detailUrl);
        ProgramDetailFragment fragment = new ProgramDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An untitled, translucent, full-screen style, so the dialog covers the whole screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        wifiText = (TextView) view.findViewById(R.id.wifi_name);
        ipText = (TextView) view.findViewById(R.id.ip_name);
        linkCode = (TextView) view.findViewById(R.id.link_code);
        linkName = (ImageView) view.findViewById(R.id.link_name);
        search = (Button) view.findViewById(R.id.search_button);
        search.setOnClickListener(this);

        initDetailView(view);

        return view;
    }

    /**
     * Binds the detail views, hides the score icon and score texts, and wires the grid's adapter
     * and its click and key handling.
     */
    private void initDetailView(View view) {
        detailQrCode = (ImageView) view.findViewById(R.id.detail_code);
        posterImage = (ImageView) view.findViewById(R.id.poster_image);
        videoTitle = (MarqueeTextView) view.findViewById(R.id.video_title);
        videoScoreIcon = (ImageView) view.findViewById(R.id.score_icon);
        videoScore1 = (TextView) view.findViewById(R.id.score_txt_1);
        videoScorePort = (TextView) view.findViewById(R.id.score_txt_port);
        videoScore2 = (TextView) view.findViewById(R.id.score_txt_2);
        videoScoreIcon.setVisibility(View.GONE);
        videoScore1.setVisibility(View.GONE);
        videoScorePort.setVisibility(View.GONE);
        videoScore2.setVisibility(View.GONE);

        videoTime = (TextView) view.findViewById(R.id.video_time);
        videoType = (TextView) view.findViewById(R.id.video_type);
        videoDirector = (TextView) view.findViewById(R.id.video_director);
        videoStar = (TextView) view.findViewById(R.id.video_star);
        videoPlot = (EditText) view.findViewById(R.id.video_plot);

        detailGrid = (GridView) view.findViewById(R.id.video_grid);
        detailGrid.setNumColumns(GRID_COLUMNS_NUM);
        detailGrid.setAdapter(gridAdapter);
        detailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The episode's event name is passed through DESCoder's ebotongEncrypto before
                    // it becomes the title extra.
                    String title = DESCoder.getInstance().ebotongEncrypto(
                            subProgramList.get(position).getEventName());
                    int channelId = Integer.parseInt(subProgramList.get(position).getChannelCode());
                    // Begin and end times are parsed in the device's default time zone and divided
                    // by 1000, so the extras carry epoch seconds, not milliseconds.
                    long startTime = mSimpleDateFormat.parse(subProgramList.get(
                            position).getBeginTime()).getTime() / 1000;
                    long endTime = mSimpleDateFormat.parse(subProgramList.get(
                            position).getEndTime()).getTime() / 1000;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    // Any failure on the way is logged and no activity is started, for example a
                    // non-numeric channel code or a time that does not parse.
                    LogUtil.e(TAG, "Unable to start playback for episode " + position + " : " + e);
                }
            }
        });

        // Consumes DPAD_RIGHT on the last item, on the only item, and at the last cell of each
        // grid row, so focus stays in the grid there.
        detailGrid.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // With six columns and eight episodes, position 5 is consumed as the end of a
                    // row and position 7 as the last item. Position 0 is handled on its own: it is
                    // consumed only when it is the sole episode, not when it starts a longer list.
                    if (detailGrid.getSelectedItemPosition() != 0) {
                        if ((detailGrid.getSelectedItemPosition() + 1) % GRID_COLUMNS_NUM == 0
                                || detailGrid.getSelectedItemPosition() == subProgramList.size() - 1) {
                            return true;
                        }
                    } else {
                        if (subProgramList.size() == 1) {
                            return true;
                        }
                    }
                }
                // Returning false lets the grid handle every other key and position normally.
                return false;
            }

        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == search.getId()) {
            // Each click creates a new search dialog and presenter, and shows the dialog under a
            // fixed tag.
            SearchFragment searchDialog = SearchFragment.newInstance();
            new SearchPresenter(UseCaseHandler.getInstance(), searchDialog, new GetSearchPromptInfo(), new GetSearchWordsInfo());
            searchDialog.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_SEARCH_TAG");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart until onStop, so network events arrive only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Every resume asks again for device info, the link code and the program, so the data is
        // current after returning to the dialog.
        mPresenter.getDeviceInfo();
        mPresenter.getLinkcode();
        mPresenter.getProgram((String) getArguments().get(KEY_ID));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Cancels the presenter's pending link-code refresh while paused; the getLinkcode call in
        // onResume starts the cycle again.
        mPresenter.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        // A network change only re-reads device info, which updates the IP and Wi-Fi name.
        mPresenter.getDeviceInfo();
    }

    @Override
    public void refreshProgram(ProgramInfo programInfo) {
        // A null program, which the presenter sends when loading fails, leaves every view as it
        // was.
        if (programInfo != null) {
            ImageLoader.getInstance().displayImage(programInfo.getImgV(), posterImage);
            ImageLoader.getInstance().displayImage(programInfo.getQrcodeImg(), detailQrCode);
            videoTitle.setText(programInfo.getName());
            String score = programInfo.getDbScore();
            if (score != null) {
                // The score is split at the dot into whole and fractional parts, so 8.5 shows 8
                // and 5; a score with no dot fills only the first field.
                String[] scoreINT = score.split("\\.");
                if (scoreINT != null && scoreINT.length > 0) {
                    videoScore1.setText(scoreINT[0]);
                }
                if (scoreINT != null && scoreINT.length > 1) {
                    videoScore2.setText(scoreINT[1]);
                }
            }
            videoTime.setText(programInfo.getYear());
            videoType.setText(programInfo.getAssetTypes());
            videoDirector.setText(programInfo.getDirector());
            videoStar.setText(programInfo.getLeadingActor());
            String plot = programInfo.getSummary();
            videoPlot.setText(plot);
            // At 23 characters per line, a plot longer than 92 characters gets its cursor at
            // character 46, about the start of the third line.
            if (plot != null && plot.length() > EDITTEXT_LINE_LENGTH * 4) {
                videoPlot.setSelection(EDITTEXT_LINE_LENGTH * 2);
            }
            // Non-null subs replace the list and trigger the notify. Only a non-empty list
            // triggers grid focus and selection of the first episode.
            if (programInfo.getSubs() != null) {
                subProgramList = programInfo.getSubs();
                gridAdapter.notifyDataSetChanged();
                if (subProgramList.size() > 0) {
                    // Focus moves to the grid with the first episode selected, so the remote's
                    // keys act on the episodes at once.
                    detailGrid.requestFocus();
                    detailGrid.setSelection(0);
                }
            }
        }
    }

    /**
     * Left empty: this view does not use program lists, library lookups by URL or QR bitmaps from
     * the presenter.
     */
    @Override
    public void reFreshProgramList(List<ProgramListInfo> programList) {

    }

    @Override
    public void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo) {

    }

    @Override
    public void refreshQrCode(Bitmap qrCode) {

    }

    @Override
    public void setPresenter(ProgramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {
        // Null info is ignored, so the previous IP and Wi-Fi text stay on screen.
        if (info != null) {
            ipText.setText(info.getIpAddr());
            wifiText.setText(info.getWifiName());
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        if (linkCodeInfo != null) {
            // The code and its icon become visible only once a link code arrives; the code text is
            // a fixed label followed by the verify code.
            linkCode.setVisibility(View.VISIBLE);
            linkName.setVisibility(View.VISIBLE);
            linkCode.setText("连接码  " + linkCodeInfo.getVerifyCode());
        }

    }

    /**
     * Reads the subProgramList field on every call, so replacing that field and calling
     * notifyDataSetChanged is enough to refresh the grid.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subProgramList.size();
        }

        @Override
        public Object getItem(int i) {
            // Item and id values go unused: the click and key listeners index subProgramList by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the offered cell when there is one and inflates a new one otherwise.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_program_detail_grid, null);
            TextView grid = (TextView) convertView.findViewById(R.id.text);
            // A sequence number of 0 shows a fixed text label instead of the number; any other
            // value is shown as it is.
            if ("0".equals(subProgramList.get(position).getSeqNum())) {
                grid.setText("播放");
            } else {
                grid.setText(subProgramList.get(position).getSeqNum());
            }
            return convertView;
        }
    }
}

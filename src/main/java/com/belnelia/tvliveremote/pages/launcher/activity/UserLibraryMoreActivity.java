/*
 * Shows a device's video library as a paged grid on a TV screen, in one of three modes read from
 * the intent: another device's library, the user's own library (isSelf) or history (isHistory).
 * onCreate and onNewIntent both run initIntentData, initView and initData in that order, so each
 * intent rebuilds the adapter and replaces the presenter. The presenter loads device info, a
 * repeatedly refreshed link code and pages of videos, and answers through the View callbacks here.
 * Selecting items near the end of the grid asks for the next page, and in the own and history
 * modes the adapter can switch into editing, where a click deletes the item.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.ToastUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.adapter.UserMoreLibraryAdapter;
import com.belnelia.tvliveremote.pages.launcher.focus.OnEditingListener;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.EditLibraryQrFragment;
import com.belnelia.tvliveremote.pages.launcher.intf.LibraryQrCodeListener;
import com.belnelia.tvliveremote.pages.launcher.intf.LibraryScrollListener;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPrivateLibrary;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserLibraryMoreActivity extends FragmentActivity implements UserLibraryMoreContract.View, OnEditingListener, LibraryScrollListener, LibraryQrCodeListener {
    private static final String TAG = "UserLibraryMoreActivity";
    /**
     * Sent after each successful delete.
     */
    public static final String DELETE_LIBRARY_REFRESH_ACTION = "com.sktv.tvliveremote.deleteRefreshLibrary";
    /**
     * Used for every network page request; the prefetch check in onItemSelected works from the end
     * of whatever has been loaded so far.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    private TvRecyclerView mRecyclerView;
    private UserMoreLibraryAdapter mAdapter;
    private String deviceId;
    private String name;
    /**
     * Both mode flags are overwritten from intent extras on every create or new intent.
     */
    private boolean isSelf = false;
    private boolean isHistory = false;
    /**
     * Mirrors the adapter's editing state; it only changes through onEditing.
     */
    private boolean isEditing =false;
    private boolean receiverRegistered = false;
    private UserLibraryMorePresenter presenter;
    private TextView mLinkCode;
    private TextView mIP;
    private TextView mWifi;
    private TextView title;
    private TextView hint;
    private String TYPE_RECOMMEND = "recommend";
    private ImageView titleImg;
    private SimpleFocusBorder mFocusBorder;
    /**
     * The single item currently flashing. It is held weakly so this field does not keep a recycled
     * item view alive.
     */
    private WeakReference<FlashRelativeLayout> flashView;
    /**
     * Created with the activity, so it posts to the main thread; it runs the delayed focus-border
     * and refresh runnables.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_user_library);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        // initIntentData must run first because initView builds the adapter from isSelf and
        // isHistory, and initData needs deviceId.
        initIntentData(getIntent());
        initView();
        initData();
        LogUtil.d(TAG, "onCreate");
    }

    /**
     * Both restore overrides are empty and skip super, so saved view state is not put back into
     * the views; the contents come from the intent and the network instead.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent");
        // The new intent can switch mode or device, so the views, adapter and presenter are all
        // set up again instead of being reused.
        initIntentData(intent);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // Page timing for analytics, paired with the end calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        StatisticsUtil.reportPageStart(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        StatisticsUtil.reportPageEnd(this,TAG);
    }

    private void initIntentData(Intent intent) {
        // Missing extras give null strings and false flags; a null or empty deviceId makes
        // initData load nothing and leave presenter null.
        deviceId = intent.getStringExtra("deviceId");
        name = intent.getStringExtra("name");
        isSelf = intent.getBooleanExtra("isSelf", false);
        isHistory = intent.getBooleanExtra("isHistory", false);
        LogUtil.d(TAG, "intent data，deviceId:" + deviceId + ",name:" + name + ",isSelf:" + isSelf + ",isHistory:" + isHistory);
    }


    /**
     * Sets the title, wires the adapter listeners for the current mode, then starts all loads on a
     * new presenter. History reads from the provider path; the other modes fetch page 1 from the
     * network with reset true.
     */
    private void initData() {

        if (!TextUtils.isEmpty(deviceId)) {
            if (isHistory) {
                Glide.with(this).load(R.drawable.icon_history).into( titleImg);
            } else {
                Glide.with(this).load(R.drawable.icon_library_more).into( titleImg);
            }

            // The history label takes priority over the own-library label; in the other-device
            // mode the name from the intent is shown unchanged.
            if (isHistory) {
                name = "历史记录";
            }else if (isSelf) {
                name = "我的片库";
            }
            title.setText(name);

            mAdapter.setName(name);
            // Only the own library and history can be edited; scroll and QR callbacks exist only
            // for the own library.
            if(isSelf||isHistory){
                mAdapter.setEditingListener(this);
            }
            if(isSelf){
                mAdapter.setScrollListener(this);
                mAdapter.setQrCodeListener(this);
            }
            // A new intent replaces the presenter; the one it replaces stops refreshing.
            if (presenter != null) {
                presenter.stop();
            }
            presenter = new UserLibraryMorePresenter(UseCaseHandler.getInstance(), this, new GetDeviceInfo(), new GetLinkcode(), new GetPrivateLibrary());
            presenter.getDeviceInfo();
            presenter.getLinkcode();
            if(isHistory){
                presenter.getUserLibraryInfoFromProvider(deviceId);
            }else {
                presenter.getUserLibraryInfoFromNet(DEFAULT_PAGE_SIZE,deviceId,true);
            }
        }

    }

    /**
     * Shows the enter-editing or leave-editing hint in the editable modes and hides the hint
     * entirely in the other-device mode.
     */
    private void refreshEditingHint(){
        if(isSelf||isHistory){
            hint.setVisibility(View.VISIBLE);
            if(isEditing ){
                hint.setText("按 返回 键退出编辑");
            }else {
                hint.setText("长按 OK 键进入编辑状态");
            }
        }else {
            hint.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the next page with reset false, so the result is appended; the presenter's page
     * counter decides which page is requested and whether any remain.
     */
    private synchronized void requestUserLibraryInfo(){
        presenter.getUserLibraryInfoFromNet(DEFAULT_PAGE_SIZE,deviceId,false);
    }

    private void initView() {
        mLinkCode = (TextView) findViewById(R.id.link_code);
        mIP = (TextView) findViewById(R.id.ip);
        mWifi = (TextView) findViewById(R.id.wifi);
        mRecyclerView = (TvRecyclerView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.title);
        titleImg = (ImageView) findViewById(R.id.image);
        hint =(TextView) findViewById(R.id.hint);
        // The adapter is built from the flags that initIntentData just read.
        mAdapter = new UserMoreLibraryAdapter(this,isSelf ,isHistory);
        mRecyclerView.setSpacingWithMargins((int) getResources().getDimension(R.dimen.launcher_item_margin), (int) getResources().getDimension(R.dimen.launcher_item_margin));
        mRecyclerView.setAdapter(mAdapter);
        // The focus border survives initView being run again on a new intent.
        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }
        setListener();
        // receiverRegistered records this registration for the unregister in onDestroy.
        if (isSelf) {
            IntentFilter refreshFilter = new IntentFilter("com.sktv.tvliveremote.refreshLibrary");
            registerReceiver(refreshLibraryReceiver, refreshFilter);
            receiverRegistered = true;
        }
        refreshEditingHint();
    }

    private void setListener(){
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, final View itemView, int position) {
                // While editing, selection moves the editing index and the border move is posted
                // 20 ms later instead of at once; outside editing, the border moves immediately
                // and the flash effect follows the selection.
                if(mAdapter.isEditing()){
                    mAdapter.setEditingIndex(position);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFocusBorder.onFocus(itemView, R.id.focus_border);
                        }
                    },20);
                }else {
                    mFocusBorder.onFocus(itemView, R.id.focus_border);
                    // Stops the previously flashing item before the newly selected one starts, so
                    // at most one item flashes.
                    if(flashView!=null && flashView.get()!=null){
                        flashView.get().flash(false);
                    }
                    FlashRelativeLayout newView = (FlashRelativeLayout) itemView.findViewById(R.id.flash);
                    if(newView!=null){
                        newView.flash(true);
                        flashView = new WeakReference<FlashRelativeLayout>(newView);
                    }
                }
                // Prefetch threshold: with 31 items loaded (a placeholder plus 30 videos),
                // selecting position 19 or later requests the next page. History is never paged
                // from here.
                if(!isHistory && position >= mAdapter.getItemCount()-12){
                    requestUserLibraryInfo();
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Any exception thrown while handling the click is printed and otherwise ignored.
                try {
                    // Deletes by the movie id at this position; the item is removed from the grid
                    // only when the presenter reports success through deleteLibraryVideoSuccess.
                    if (mAdapter.isEditing()) {
                        presenter.deleteLibraryVideo(deviceId,mAdapter.getItem(position).getMovieId(),position);
                    }else{
                        // In the own-library mode position 0 is the empty placeholder entry added
                        // in refreshUserLibraryInfo, and clicking it opens the QR dialog.
                        if(isSelf && position == 0){
                            showQrCode();
                        }else {
                            mAdapter.onItemClick(position);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border is shown only while the grid itself holds focus.
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    private void showQrCode() {

        EditLibraryQrFragment fragment = EditLibraryQrFragment.newInstance();
        // The presenter is not kept here; the dialog fragment is passed to it as its view.
        new ProgramPresenter(UseCaseHandler.getInstance(), fragment, new GetDeviceInfo(), new GetLinkcode(), new GetProgram(), new GetProgramList(), new GetProgramByUrl(),new AddVideo2Library(),new GetQrcode());
        fragment.show(getSupportFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");

    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {
        if (info != null) {
            mWifi.setText(info.getWifiName());
            mIP.setText("IP：" + info.getIpAddr());
        }
    }

    @Override
    public void refreshLinkcode(final LinkCodeInfo linkCodeInfo) {
        if (linkCodeInfo != null) {
            mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
        }
    }

    @Override
    public void refreshUserLibraryInfo(List<LibraryVideoInfo> videoInfoList, boolean reset) {
        LogUtil.d(TAG, "refresh private library:" + (videoInfoList == null ? "null *" : videoInfoList.size()) + ",reset:" + reset);
        if (videoInfoList != null && !videoInfoList.isEmpty()) {
            if(reset){
                if(isSelf){
                    LibraryVideoInfo info = new LibraryVideoInfo();
                    videoInfoList.add(0,info);
                }
                mAdapter.setDatas(videoInfoList);
                mAdapter.notifyDataSetChanged();
            }else {
                // An append onto an empty grid, for example after the reset page came back empty
                // in the other-device mode, still gets the placeholder in the own-library mode.
                if(isSelf && mAdapter.getItemCount() ==0 ){
                    LibraryVideoInfo info = new LibraryVideoInfo();
                    videoInfoList.add(0,info);
                }
                mAdapter.appendDatas(videoInfoList);
            }
            if(reset){
                if(mAdapter.isEditing()){
                    mAdapter.resetEditing();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0,true);
                    }
                },200);
            }
        }else {
            // An empty or null reset result in the own-library mode still shows the placeholder
            // alone, so the QR entry remains; in the other modes an empty result leaves the grid
            // as it was.
            if (reset && isSelf) {
                if(videoInfoList ==null){
                    videoInfoList = new ArrayList<LibraryVideoInfo>();
                }
                LibraryVideoInfo info = new LibraryVideoInfo();
                videoInfoList.add(info);
                mAdapter.setDatas(videoInfoList);
                mAdapter.notifyDataSetChanged();
            }
        }

        // The empty-library toast appears only when the grid has no items at all, which in the
        // own-library mode cannot happen after a reset.
        if(mAdapter.getItemCount() ==0){
            ToastUtil.showToastMsg("片库空空如也");
        }
    }

    /**
     * Registered only in the own-library mode. Each refresh broadcast reloads page 1 with reset
     * true after a one-second delay.
     */
    BroadcastReceiver refreshLibraryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sktv.tvliveremote.refreshLibrary".equals(intent.getAction())) {
                LogUtil.d(TAG,"refresh my library");
                if (presenter != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.getUserLibraryInfoFromNet(DEFAULT_PAGE_SIZE,deviceId,true);
                        }
                    },1000);

                }
            }

        }
    };

    /**
     * Left empty; the activity keeps the presenter it built in initData.
     */
    @Override
    public void setPresenter(UserLibraryMoreContract.Presenter presenter) {

    }

    @Override
    public void deleteLibraryVideoSuccess(int position) {
        // Removes the same index from both the adapter's items and its positions, then announces
        // the delete by broadcast.
        mAdapter.removeItem(position);
        mAdapter.removePosition(position);
        Intent intent = new Intent(DELETE_LIBRARY_REFRESH_ACTION);
        sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        // Mirrors the registration recorded in initView.
        if (receiverRegistered) {
            unregisterReceiver(refreshLibraryReceiver);
            receiverRegistered = false;
        }
        // No presenter is created without a device id.
        if (presenter != null) {
            presenter.stop();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves editing through the adapter, which reports the change through
        // onEditing; only when not editing does it close the screen.
        if(isEditing){
            mAdapter.resetEditing();
        }else {
            finish();
        }

    }

    @Override
    public void onEditing(boolean isEditing) {
        this.isEditing = isEditing;
        refreshEditingHint();
        LogUtil.d(TAG,"isEditing:"+isEditing);
    }

    @Override
    public void onScrollTo(int position) {
        // Scrolls only to a position that exists: position 5 needs at least 6 items in the
        // adapter.
        if(mRecyclerView!=null && mAdapter!=null && mAdapter.getItemCount()>=position+1){
            mRecyclerView.scrollToPosition(position,true);
        }
    }

    @Override
    public void popQrCode() {
        showQrCode();
    }
}

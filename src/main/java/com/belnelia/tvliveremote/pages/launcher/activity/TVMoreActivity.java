/*
 * Shows the programs of one recommendation slot, chosen by the id, name and icon intent extras, in
 * a paged TV grid beside the device's Wi-Fi name, IP and link code. onCreate builds the views,
 * then initData creates a TVMorePresenter whose callbacks fill them. Selecting an item near the
 * end of the grid asks the presenter for the next page, which the view appends. The
 * close-system-dialogs broadcast and the back key finish the screen, and onDestroy stops the
 * presenter's link code loop.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.adapter.TVMoreAdapter;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetRecommendBitPrograms;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.TwoWayLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class TVMoreActivity extends Activity implements TVMoreContract.View {

    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final String TAG = "TVMoreActivity";

    private TextView mLinkCode;
    private TextView mIP;
    private TextView mWifi;

    private TvRecyclerView mRecyclerView;
    private TVMoreAdapter mAdapter;

    private TVMorePresenter presenter;

    private ImageView titleImg;

    private TextView title;


    private String icon;
    private String id;
    private String name;
    private SimpleFocusBorder mFocusBorder;
    private WeakReference<FlashRelativeLayout> flashView;


    private static final String HOME_ACTION = "android.intent.action.CLOSE_SYSTEM_DIALOGS";

    /**
     * Finishes the screen when the system broadcasts that its dialogs should close, which it does
     * for instance when the Home key is pressed.
     */
    BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HOME_ACTION.equals(action)) {
                LogUtil.d(TAG, " receive home key event ");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tvmore);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        // Views are looked up before initData runs, because initData writes the title and icon and
        // the presenter's callbacks write to the same views.
        initView();
        initData();
    }

    // Saved state is deliberately not restored
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        MobclickAgent.onResume(this);
        // The page start and end reports in onResume and onPause are paired under the same TAG
        // name.
        MobclickAgent.onPageStart(TAG);
        StatisticsUtil.reportPageStart(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause");
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        StatisticsUtil.reportPageEnd(this, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData.
        unregisterReceiver(homeReceiver);
        // No presenter is created without an id.
        if (presenter != null) {
            presenter.stop();
        }
    }

    private void initData() {


        // The receiver is registered before the id check below, so onDestroy can unregister it
        // even when no presenter was made.
        IntentFilter backfilter = new IntentFilter();
        backfilter.addAction(HOME_ACTION);
        registerReceiver(homeReceiver, backfilter);

        icon = getIntent().getStringExtra("icon");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        LogUtil.d(TAG, "initData:" + id + "," + name + "," + icon);
        // Without an id nothing is loaded and no presenter is created, so the screen keeps only
        // its empty list.
        if (TextUtils.isEmpty(id))
            return;

        if (!TextUtils.isEmpty(icon))
            Glide.with(this).load(icon).into(titleImg);

        if (!TextUtils.isEmpty(name))
            title.setText(name);

        // setPresenter is empty here, so the field is set by this assignment. Device info, link
        // code and the first page are then requested.
        presenter = new TVMorePresenter(UseCaseHandler.getInstance(),
                this, new GetDeviceInfo(), new GetLinkcode(), new GetRecommendBitPrograms());
        presenter.getDeviceInfo();
        presenter.getLinkcode();
        requestRecommend();

    }


    /**
     * Asks for the next page of 20 programs in this slot. The presenter keeps the page counter and
     * skips the call once the last page is passed.
     */
    private synchronized void requestRecommend() {

        presenter.getRecommendBitProgram(DEFAULT_PAGE_SIZE, id);

    }


    private void initView() {
        mLinkCode = (TextView) findViewById(R.id.link_code);
        mIP = (TextView) findViewById(R.id.ip);
        mWifi = (TextView) findViewById(R.id.wifi);

        mRecyclerView = (TvRecyclerView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.title);
        titleImg = (ImageView) findViewById(R.id.image);

        mAdapter = new TVMoreAdapter(this);

        // Vertical metro grid, with the launcher item margin as spacing on both axes.
        MetroGridLayoutManager layoutManager = new MetroGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 9);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setSpacingWithMargins((int) getResources().getDimension(R.dimen.launcher_item_margin),
                (int) getResources().getDimension(R.dimen.launcher_item_margin));
        mRecyclerView.setAdapter(mAdapter);

        // The border is created once and reused for every selected item.
        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }

        setListener();

    }

    private void setListener() {
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The focus border moves to the selected item, and only that item flashes. The
                // previous flashing view, held weakly so a recycled view is not kept alive, is
                // switched off first.
                mFocusBorder.onFocus(itemView, R.id.focus_border);
                if (flashView != null && flashView.get() != null) {
                    flashView.get().flash(false);
                }
                FlashRelativeLayout newView = (FlashRelativeLayout) itemView.findViewById(R.id.flash);
                if (newView != null) {
                    newView.flash(true);
                    flashView = new WeakReference<>(newView);
                }

                // Load the next page when nearing the end of the list
                if (position >= mAdapter.getItemCount() - 6) {
                    // With 20 items loaded, selecting index 14 or later triggers a request. Each
                    // further selection there asks again, and the presenter's advancing counter
                    // makes each ask a new page.
                    requestRecommend();
                }

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                try {
                    // Opens the details for the program at this position with the slot id, a fixed
                    // label and the program's channel logo and name. Any exception, such as one
                    // from getItem, is only printed.
                    LauncherUtil.showDetails("category", id, mAdapter.getItem(position).getId(), "电视报", mAdapter.getItem(position).getChannelLogo(), mAdapter.getItem(position).getChannelName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border shows only while the list has focus.
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }


    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfo) {
        // A null result leaves the Wi-Fi and IP text as it was.
        if (deviceInfo != null) {
            mWifi.setText(deviceInfo.getWifiName());
            mIP.setText("IP：" + deviceInfo.getIpAddr());
        }

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        // A null result leaves the old code shown.
        if (linkCodeInfo != null) {
            mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
        }

    }

    @Override
    public void refreshRecommendBitProgram(List<Program> programs) {
        LogUtil.d(TAG, "refresh programs:" + (programs == null ? 0 : programs.size()));
        if (programs != null && !programs.isEmpty()) {
            // Pages are appended and never replace earlier ones; an empty or null page changes
            // nothing.
            mAdapter.appendDatas(programs);
            // The list scrolls back to the top after 200 ms only while it holds at most one page,
            // such as 20 items after the first load. After a second page of 20 the count is 40 and
            // no scroll happens.
            if (mAdapter.getItemCount() <= DEFAULT_PAGE_SIZE) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0, true);
                    }
                }, 200);
            }
        }

    }

    /**
     * Left empty: the presenter is kept in the field assigned in initData.
     */
    @Override
    public void setPresenter(TVMoreContract.Presenter presenter) {

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen outright.
        finish();
    }


}

/*
 * Shows the user's play history as a TV grid, with the device's Wi-Fi name, IP address and link
 * code in the header. initData creates a PlayHistoryPresenter and requests device info, link code
 * and history entries. The presenter answers through the refresh methods, history results are
 * appended to the adapter, and selecting near the end asks for more. The adapter reports edit mode
 * through onEditing. While editing, a click asks the presenter to delete that item,
 * deleteLibraryVideoSuccess removes it from the adapter, and Back leaves edit mode instead of
 * closing.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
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
import com.belnelia.tvliveremote.pages.launcher.adapter.PlayHistoryAdapter;
import com.belnelia.tvliveremote.pages.launcher.focus.OnEditingListener;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.view.FlashRelativeLayout;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayHistoryActivity extends Activity implements PlayHistoryContract.View, OnEditingListener {

    public static final String DELETE_LIBRARY_REFRESH_ACTION = "com.sktv.tvliveremote.deleteRefreshLibrary";

    private static final String TAG = "PlayHistoryActivity";

    private PlayHistoryAdapter mAdapter;

    private TvRecyclerView mRecyclerView;
    private PlayHistoryPresenter presenter;

    private SimpleFocusBorder mFocusBorder;

    private TextView mLinkCode;
    private TextView mIP;
    private TextView hint;
    private TextView mWifi;
    private TextView title;
    private ImageView titleImg;

    private String TYPE_RECOMMEND = "history";
    private String name;
    private String deviceId;

    /**
     * Held weakly so that a recycled or detached tile is not kept alive just to stop its flashing.
     */
    private WeakReference<FlashRelativeLayout> flashView;//上次选中view

    /**
     * Mirrors the adapter's editing state as reported through onEditing; it drives the hint text
     * and the Back handling.
     */
    private boolean isEditing = false;//是否编辑
    /**
     * Used for the delayed focus-border move while editing.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_history);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        // initView must run first, because initData writes to the title views and the adapter that
        // initView creates.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end go to MobclickAgent and StatisticsUtil under the same TAG, paired
        // with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        StatisticsUtil.reportPageStart(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
        StatisticsUtil.reportPageEnd(this, TAG);
    }

    private void initData() {
        // 刷新数据
        Glide.with(this).load(R.drawable.icon_history).into(titleImg);
        this.name = "历史记录";
        title.setText(name);
        mAdapter.setName(name);
        mAdapter.setEditingListener(this);

        // Each result arrives through refreshDeviceInfo, refreshLinkcode or
        // refreshUserLibraryInfo.
        presenter = new PlayHistoryPresenter(UseCaseHandler.getInstance(), this, new GetDeviceInfo(), new GetLinkcode());
        presenter.getDeviceInfo();
        presenter.getLinkcode();
        presenter.getUserLibraryInfoFromProvider();
    }

    private void refreshEditingHint() {
        hint.setVisibility(View.VISIBLE);
        if (isEditing) {
            hint.setText("按 返回 键退出编辑");
        } else {
            hint.setText("长按 OK 键进入编辑状态");
        }
    }

    private void initView() {
        mLinkCode = (TextView) findViewById(R.id.link_code);
        mIP = (TextView) findViewById(R.id.ip);
        mWifi = (TextView) findViewById(R.id.wifi);
        mRecyclerView = (TvRecyclerView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.title);
        titleImg = (ImageView) findViewById(R.id.image);
        hint = (TextView) findViewById(R.id.hint);

        mAdapter = new PlayHistoryAdapter(this, false, true);

        mRecyclerView.setSpacingWithMargins((int) getResources().getDimension(R.dimen.launcher_item_margin),
                (int) getResources().getDimension(R.dimen.launcher_item_margin));
        mRecyclerView.setAdapter(mAdapter);

        // Created once; the item listener moves this border and the focus listener shows or hides
        // it.
        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }

        setListener();
        refreshEditingHint();
    }

    private void setListener() {
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, final View itemView, int position) {
                // In edit mode the adapter is told the selected index first, and the border moves
                // 20 ms later; otherwise the border moves at once and the flashing effect passes
                // from the previous tile to this one.
                if (mAdapter.isEditing()) {
                    mAdapter.setEditingIndex(position);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFocusBorder.onFocus(itemView, R.id.focus_border);
                        }
                    }, 20);
                } else {
                    mFocusBorder.onFocus(itemView, R.id.focus_border);
                    if (flashView != null && flashView.get() != null) {
                        flashView.get().flash(false);
                    }
                    FlashRelativeLayout newView = (FlashRelativeLayout) itemView.findViewById(R.id.flash);
                    if (newView != null) {
                        newView.flash(true);
                        flashView = new WeakReference<>(newView);
                    }
                }
                // load more when selection nears the end of the list
                if (position >= mAdapter.getItemCount() - 12) {
                    // With 40 items, selecting position 28 or later calls again; every selection
                    // in that range issues a new request, and the results come back through
                    // refreshUserLibraryInfo.
                    presenter.getUserLibraryInfoFromProvider();
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                try {
                    LogUtil.d(TAG, "onItemCLick:" + position + ", itemView" + ":" + itemView);
                    // In edit mode a click deletes instead of opening; the position travels with
                    // the request so the success callback can remove the same row.
                    if (mAdapter.isEditing()) {
                        presenter.deleteLibraryVideo(mAdapter.getItem(position), position);
                    } else {
                        mAdapter.onItemClick(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    @Override
    public void setPresenter(PlayHistoryContract.Presenter presenter) {

    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {
        if (info != null) {
            mWifi.setText(info.getWifiName());
            mIP.setText("IP：" + info.getIpAddr());
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        if (linkCodeInfo != null) {
            mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
        }
    }

    @Override
    public void refreshUserLibraryInfo(List<PlayHistoryBean> beanList) {
        LogUtil.d(TAG, "refresh private library:" + (beanList == null ? "null *" : beanList.size()));

        // Only non-empty batches are appended. While the total is at most 36, e.g. a first batch
        // of 20, the list scrolls to position 0 after 200 ms; at 48 items no scroll happens.
        if (beanList != null && !beanList.isEmpty()) {
            mAdapter.appendDatas(beanList);
            if (mAdapter.getItemCount() <= 36) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(0, true);
                    }
                }, 200);
            }
        }

        // Checked after any batch, so an empty or null result on an empty list shows the
        // no-records toast.
        if (mAdapter.getItemCount() == 0) {
            ToastUtil.showToastMsg("没有播放记录");
        }
    }

    @Override
    public void deleteLibraryVideoSuccess(int position) {
        // Both adapter removals get the same position that was sent with the delete request.
        mAdapter.removeItem(position);
        mAdapter.removePosition(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    /**
     * Both restore overrides are empty and skip super, so the framework's saved view state is not
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {

    }

    @Override
    public void onBackPressed() {
        // While editing, Back only resets the adapter's edit mode; the activity closes only when
        // not editing.
        if (isEditing) {
            mAdapter.resetEditing();
        } else {
            finish();
        }
    }

    @Override
    public void onEditing(boolean isEditing) {
        // Called by the adapter, which is registered in initData; switches the hint between the
        // enter and exit texts.
        this.isEditing = isEditing;
        refreshEditingHint();
    }
}

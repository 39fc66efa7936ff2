/*
 * The device manager page shows the pairing QR code and link code, the app version, and the bound
 * devices, where clicking a device opens an unbind dialog, plus a check-update button.
 * onViewCreated builds a TVLivePresenter for this view, and mPresenter is set only through
 * setPresenter. The presenter pushes results back through the refresh callbacks. EventBus events
 * are received between onStart and onStop, and the no-update broadcast is received between
 * onResume and onPause. The field isCheckUpdate is shared by the update button and the receiver,
 * so the no-update result is shown only after the user has pressed the button since the last
 * resume.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.AssistService;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.event.ConnectedEvent;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.event.UpdateEvent;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetBindedDeviceList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.portal.usecase.UnBindDevice;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerFragment extends BaseFragment implements TVLiveContract.View{

    private static final String TAG = "DeviceManagerFragment";
    /**
     * A single static instance is created when the class loads, and newInstance always returns
     * that same object.
     */
    private static DeviceManagerFragment mDMFragment = new DeviceManagerFragment();

    private LayoutInflater mInflater;
    private TVLiveContract.Presenter mPresenter;

    private ImageView qrCodeImage;
    private TextView linkCode;
    private TextView dmVersionText;
    private Button checkBtn;
    private RelativeLayout checkingLayout;
    private ImageView checkingImage;
    private ImageView newVersionImage;
    private ListView deviceListView;
    private Timer mTimer;

    private boolean isCheckUpdate = false;  //是否点击过检查按钮

    /**
     * The adapter reads the outer deviceInfos field directly, so any time that field is replaced,
     * notifyDataSetChanged must follow.
     */
    private DeviceListAdapter listAdapter = new DeviceListAdapter();

    private List<BindedDevcieInfo> deviceInfos = new ArrayList<>();

    class DeviceListAdapter extends BaseAdapter{
        /**
         * A value of -1 means no row is highlighted.
         */
        private int selectIndex = -1;

        /**
         * Every call redraws all rows, because the highlight is applied in getView.
         */
        public void changeSelect(int position){
            selectIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return deviceInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read through deviceInfos by position, as in the item click listener, not
            // through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // mInflater must have been set in onViewCreated before the list first draws rows.
                convertView = mInflater.inflate(R.layout.item_devicelist, null);
            }
            TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
            Button unbindBtn = (Button) convertView.findViewById(R.id.unbind_icon);
            deviceName.setText(deviceInfos.get(position).getUserName());
            // A row is highlighted only when its index matches selectIndex and the list itself has
            // focus. This is why the list's focus listener redraws the rows when focus leaves.
            if(selectIndex == position && deviceListView.hasFocus()){
                unbindBtn.setBackgroundResource(R.drawable.unbind_focus);
                deviceName.setTextColor(getResources().getColor(R.color.dm_device_focus));
            }else{
                unbindBtn.setBackgroundResource(R.drawable.unbind);
                deviceName.setTextColor(getResources().getColor(R.color.dm_device));
            }

            return convertView;
        }
    }

    public static DeviceManagerFragment newInstance(){
        return mDMFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_device_manager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflater is kept for the adapter's getView, which inflates the device rows.
        mInflater = LayoutInflater.from(getActivity());
        initDmView(view);

        // The presenter is given this view here, and mPresenter gets its value only when
        // setPresenter is called.
        new TVLivePresenter(UseCaseHandler.getInstance(),this,new GetQrcode(), new GetLinkcode(), new GetDeviceInfo(), new GetBindedDeviceList(), new GetVideoList(),
                new GetAssetInfo(), new GetAssetSrcInfo(), new UnBindDevice(), new GetMarquees());
    }

    private void initDmView(View view){
        qrCodeImage = (ImageView) view.findViewById(R.id.qr_code);
        linkCode = (TextView) view.findViewById(R.id.connect_id);
        dmVersionText = (TextView) view.findViewById(R.id.dm_version);
        checkBtn = (Button) view.findViewById(R.id.check_update);
        checkBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    listAdapter.changeSelect(-1);   //取消listView的已选，避免出现listView和checkBtn同一个焦点状态
                    checkBtn.setBackgroundResource(R.drawable.check_focus);
                }else{
                    // When the button loses focus, row 0 is preselected so the list shows a
                    // highlight as soon as it gains focus. With an empty list no row is drawn, so
                    // this has no visible effect.
                    listAdapter.changeSelect(0);
                    checkBtn.setBackgroundResource(R.drawable.check);
                }
            }
        });
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the list if it has devices, otherwise to the host, which must be
                // a LauncherActivity for this cast to work.
                if(deviceInfos.size() > 0){
                    deviceListView.requestFocus();
                    listAdapter.changeSelect(0);
                }else{
                    ((LauncherActivity)getActivity()).wodeRequestFocus();
                }
                // The cancel-timer broadcast is sent before AssistService.startUpdate begins the
                // update check.
                Intent intent = new Intent("com.belnelia.broadcast.cancel.timer");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().sendBroadcast(intent);
                AssistService.startUpdate();

                // The button is swapped for the spinning indicator, and isCheckUpdate lets the
                // no-update receiver react to this press.
                checkBtn.setVisibility(View.GONE);
                checkingLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
                checkingImage.startAnimation(animation);
                isCheckUpdate = true;
                MobclickAgent.onEvent(getActivity(), "update");
            }
        });
        // checkingLayout is looked up after the click listener that uses it, which works only
        // because that listener cannot run until the view is shown.
        checkingLayout = (RelativeLayout) view.findViewById(R.id.checking_layout);
        checkingLayout.setVisibility(View.GONE);
        checkingImage = (ImageView) view.findViewById(R.id.checking);
        newVersionImage = (ImageView) view.findViewById(R.id.new_version);
        newVersionImage.setVisibility(View.GONE);
        deviceListView = (ListView) view.findViewById(R.id.device_list);
        deviceListView.setAdapter(listAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UnbindFragment uf = UnbindFragment.newInstance(deviceInfos.get(position));
                new TVLivePresenter(UseCaseHandler.getInstance(),uf,new GetQrcode(), new GetLinkcode(), new GetDeviceInfo(), new GetBindedDeviceList(), new GetVideoList(),
                        new GetAssetInfo(), new GetAssetSrcInfo(), new UnBindDevice(), new GetMarquees());
                uf.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");
            }
        });
        deviceListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listAdapter.changeSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        deviceListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are examined, so key-up always passes through.
                if(event.getAction() != KeyEvent.ACTION_DOWN){
                    return false;
                }
                // Left and right are consumed so D-pad focus cannot leave the list sideways, while
                // up, down and OK keep their normal handling.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }
                return false;
            }
        });
        checkBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() != KeyEvent.ACTION_DOWN){
                    return false;
                }
                // The button blocks left and right in the same way as the list.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                        event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }
                return false;
            }
        });
        deviceListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Redrawing on every focus change lets getView add or remove the highlight,
                // because that depends on deviceListView.hasFocus().
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so events are delivered only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter may not be set yet on the first resume, so these loads are skipped until
        // it is.
        if(mPresenter != null) {
            mPresenter.start();
            mPresenter.getVideoQrCode(null, (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_qr_code_size));
            mPresenter.getBindedDeviceList();
        }
        // The update area is reset on every resume, and isCheckUpdate is cleared so a late
        // no-update broadcast is ignored until the button is pressed again.
        checkingLayout.setVisibility(View.GONE);
        newVersionImage.setVisibility(View.GONE);
        checkBtn.setVisibility(View.VISIBLE);
        isCheckUpdate = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belnelia.tvliveremote.action.NOUPDATE");
        // The receiver is registered on the application context, and onPause must unregister it on
        // that same context.
        BaseApplication.getContext().registerReceiver(updateReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume, this call has no null check, so the presenter must be set before the
        // fragment pauses.
        mPresenter.stop();
        BaseApplication.getContext().unregisterReceiver(updateReceiver);
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(TVLiveContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent networkEvent) {
        if(mPresenter != null) {
            // A network change triggers a fresh device-info load, which arrives later through
            // refreshDeviceInfo and updates the version text.
            mPresenter.getDeviceInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateEvent event){
        // An UpdateEvent hides the spinner and returns focus to the check button.
        checkingLayout.setVisibility(View.GONE);
        checkBtn.setVisibility(View.VISIBLE);
        checkBtn.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectedEvent(ConnectedEvent connectedEvent){
        if(mPresenter != null) {
            // After a connection, the bound device list is reloaded through
            // refreshBindedDeviceInfo.
            mPresenter.getBindedDeviceList();
        }
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfo) {
        if(deviceInfo != null){
            dmVersionText.setText(deviceInfo.getAppVersion());
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        if(linkCodeInfo != null){
            linkCode.setText(linkCodeInfo.getVerifyCode());

            // The new code is compared with the one stored under "mes_linkcode", and the QR code
            // is regenerated only when they differ. For example, with A stored and B received, a
            // new QR code is requested, while receiving A again requests nothing. This method does
            // not write the stored value.
            String codeInfoSP = SPUtil.getString("mes_linkcode","");
            if(!codeInfoSP.equals(linkCodeInfo.getVerifyCode())){
                mPresenter.getVideoQrCode(null, (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_qr_code_size));
            }

        }
    }

    @Override
    public void refreshBindedDeviceInfo(List<BindedDevcieInfo> bindedDevcieInfoList) {
        if(bindedDevcieInfoList != null && bindedDevcieInfoList.size() > 0){
            // The adapter now reads the passed list object itself.
            deviceInfos = bindedDevcieInfoList;
            listAdapter.notifyDataSetChanged();
        }else{
            // When the list becomes empty while the no-update image is showing, focus is handed
            // back to the launcher.
            if(newVersionImage.getVisibility() == View.VISIBLE){
                ((LauncherActivity)getActivity()).wodeRequestFocus();
            }
            // An empty list is used instead of null, so getCount returns 0 and the adapter never
            // hits a null list.
            deviceInfos = new ArrayList<>();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshVideoInfo(List<VideoInfo> videoInfoList) {

    }

    @Override
    public void refreshAssetInfo(AssetInfo assetInfo) {

    }

    @Override
    public void refreshVideoQrcode(Bitmap bitmap) {
        // The bitmap is set with no null check.
        qrCodeImage.setImageBitmap(bitmap);
        qrCodeImage.setBackgroundResource(R.color.white);
    }

    @Override
    public void refreshAssetSrcInfo(List<AssetSrcInfo> assetSrcInfoList) {

    }

    @Override
    public void notifyUnbindSuccess() {

    }

    @Override
    public void refreshMarquees(MarqueesInfo0.MarqueeListBean marqueeListBean, MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean fontBeanList) {

    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents are accepted only if their explicit package matches this app. An intent with
            // no package set fails the equals check and is ignored.
            if("com.belnelia.tvliveremote.action.NOUPDATE".equals(action) && context.getPackageName().equals(intent.getPackage())){
                LogUtil.d("UpdateManager", " receive no update msg, isCheckUpdate : " + isCheckUpdate);
                // Without a prior button press since the last resume, the broadcast only gets
                // logged.
                if(isCheckUpdate){
                    checkBtn.setVisibility(View.GONE);
                    checkingLayout.setVisibility(View.GONE);
                    newVersionImage.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}

/*
 * Hosts the portal screen on a TV: it keeps the screen on, shows a TVGalleryFragment in the
 * content frame and wires it to a TVLivePresenter built from one new instance of each portal use
 * case. onCreate first starts TVLiveService, registers a receiver that closes the screen on a
 * CLOSE_SYSTEM_DIALOGS broadcast and sends a plugin broadcast inside the app. It then sets up the
 * fragment and presenter and configures the shared image loader. Key events go to the fragment
 * first and reach the default handling only when the fragment does not consume them. onDestroy
 * unregisters the receiver, flushes the analytics agent and then ends the whole process.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.TVLiveService;
import com.belnelia.tvliveremote.pages.BaseActivity;
import com.belnelia.tvliveremote.pages.BaseFragment;
import com.belnelia.tvliveremote.pages.KeyEventListener;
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

public class TVGalleryActivity extends BaseActivity {
    private final static String TAG = "TVGalleryActivity";
    /**
     * The system sends this broadcast whenever system dialogs should close, which includes a Home
     * key press; homeReceiver treats any such broadcast as leaving the screen.
     */
    private static final String HOME_ACTION = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
    TVGalleryFragment galleryFragment = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment);
        init();
        // Reuses a fragment already attached to contentFrame, such as one the fragment manager
        // restored, so a second copy is not added on recreation.
        galleryFragment = (TVGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (galleryFragment == null) {
            galleryFragment = TVGalleryFragment.newInstance();
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), galleryFragment, R.id.contentFrame);
        }
        // The presenter is not kept in a field; its constructor calls setPresenter on the
        // fragment, so the fragment's reference keeps it in use.
        TVLivePresenter tvLivePresenter = new TVLivePresenter(
                UseCaseHandler.getInstance(),
                galleryFragment,
                new GetQrcode(),
                new GetLinkcode(),
                new GetDeviceInfo(),
                new GetBindedDeviceList(),
                new GetVideoList(),
                new GetAssetInfo(),
                new GetAssetSrcInfo(),
                new UnBindDevice(),
                new GetMarquees()
        );
        initImageLoader(this);
        MobclickAgent.setDebugMode(true);
    }

    /**
     * Configures the process-wide ImageLoader singleton with memory and disc caching, ARGB_8888
     * bitmaps, seven worker threads taking tasks first-in first-out and at most 700 cached files.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(9)
                .threadPoolSize(7)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheFileCount(700)
                .build();

        // ImageLoader ignores a second init while it is already initialised, so the old instance
        // is torn down first to make this configuration take effect on every call.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }

    /**
     * Runs from onCreate before the fragment is set up. It registers homeReceiver, and that
     * registration must stay paired with the unregisterReceiver call in onDestroy.
     */
    private void init() {
        Intent intent = new Intent(this, TVLiveService.class);
        startService(intent);

        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(HOME_ACTION);
        registerReceiver(homeReceiver, mfilter);

        Intent getVersionBroadcast = new Intent("com.belnelia.install.plugin");
        getVersionBroadcast.putExtra("isForcePop", true);
        // setPackage limits delivery to receivers inside this app; isForcePop is passed as true
        // for the receiver to read.
        getVersionBroadcast.setPackage(getPackageName());
        BaseApplication.getContext().sendBroadcast(getVersionBroadcast);
    }

    BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HOME_ACTION.equals(intent.getAction())) {
                LogUtil.d(TAG, " receive home key event ");
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, " onDestroy ");
        // homeReceiver is registered once per onCreate, so it is unregistered here once;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(homeReceiver);
        MobclickAgent.onKillProcess(BaseApplication.getContext());
        // Ends the current process, so nothing placed after this line runs, which is why the
        // analytics flush comes first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.contentFrame);
        // The fragment is asked only when it is a KeyEventListener, and it is then handled as a
        // BaseFragment; a true return means it consumed the key and the activity stops there.
        if (f != null && f instanceof KeyEventListener) {
            BaseFragment fragment = (BaseFragment) f;
            boolean isTVChannelActivityNormalKey = fragment.dispatchKeyEvent(event);
            if (isTVChannelActivityNormalKey) return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

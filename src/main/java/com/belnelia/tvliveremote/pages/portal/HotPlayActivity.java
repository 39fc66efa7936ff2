/*
 * Hosts the hot-play screen: it places a HotPlayFragment in R.id.content, wires a new
 * HotPlayPresenter to it, keeps the screen on, and shares one SimpleFocusBorder with its fragments
 * through FocusBorderHelper. onCreate and onNewIntent both build a fresh fragment and presenter
 * pair, adding it if the container is empty and replacing the current one otherwise. The activity
 * is registered on EventBus from onCreate to onDestroy, and any LauncherEvent finishes it.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.LauncherEvent;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetHotProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotPlayActivity extends FragmentActivity implements BaseFragment.FocusBorderHelper {

    private static final String TAG = "HotPlayActivity";
    private SimpleFocusBorder mFocusBorder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        HotPlayFragment fragment = HotPlayFragment.newInstance();
        // The presenter is constructed with the fragment before the fragment is attached.
        new HotPlayPresenter(UseCaseHandler.getInstance(), fragment, new GetDeviceInfo(), new GetLinkcode(), new GetHotProgram());
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // After recreation the fragment manager may already hold a fragment in R.id.content, so it
        // is replaced there instead of a second one being added.
        if (currFragment == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content);
        } else {
            ActivityUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.content);
        }
        // The border is created once per activity instance and handed out through getFocusBorder.
        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent discards the current fragment's state and shows a newly built fragment
        // and presenter.
        HotPlayFragment fragment = HotPlayFragment.newInstance();
        new HotPlayPresenter(UseCaseHandler.getInstance(), fragment, new GetDeviceInfo(), new GetLinkcode(), new GetHotProgram());
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (currFragment == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content);
        } else {
            ActivityUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.content);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLauncherEvent(LauncherEvent launcherEvent) {
        // Any LauncherEvent closes this screen, whatever its contents.
        finish();
    }

    @Override
    public SimpleFocusBorder getFocusBorder() {
        return mFocusBorder;
    }
}

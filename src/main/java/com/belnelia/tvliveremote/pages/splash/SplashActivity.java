/*
 * Launch screen that first tries a splash ad from the ad manager and falls back to the app's own
 * cached splash image shown by SplashFragment. Any ad outcome other than failure opens
 * LauncherActivity. A failure, an exception during setup, or the ad-off preference set to "true"
 * shows the app's own splash instead.
 */
package com.belnelia.tvliveremote.pages.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;
import com.belnelia.tvliveremote.pages.splash.usecase.GetAd;
import com.belnelia.tvliveremote.utils.StatisticsUtil;

public class SplashActivity extends FragmentActivity {

    IAdContainer adContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the stored "cancel_by_user" flag to false on every launch.
        SPUtil.putBoolean("cancel_by_user", false);
        // Keeps the screen on while the splash is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment);
        StatisticsUtil.reportHistoryEvents();

        try {
            // Ads run unless the stored string is exactly "true"; a missing value reads as
            // "false".
            if (!SPUtil.getString("dalsaria_ad_off", "false")
                    .equals("true")) {

                adContainer = DalsariaAdManager.getInstance()
                        .createSplashAdContainer(this);
                // Failure falls back to the app's own splash, and every other end state opens the
                // home page; onDisplaying does nothing.
                adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                    @Override
                    public void onDisplaying() {
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        LogUtil.e("LogUtil", "onFailed" + throwable);
                        showSelfAD();
                    }

                    @Override
                    public void onFinished() {
                        showHomePage();
                    }

                    @Override
                    public void onClosed() {
                        showHomePage();
                    }

                    @Override
                    public void onTerminated() {
                        showHomePage();
                    }

                    @Override
                    public void onSkipped() {
                        showHomePage();
                    }

                    @Override
                    public void onTriggered() {
                        showHomePage();
                    }

                });

                adContainer.open();

            } else {
                showSelfAD();
            }
        }catch (Exception e){
            // Any exception while creating or opening the ad container is logged, and the app's
            // own splash is shown.
            LogUtil.e("LogUtil",e.getMessage());
            showSelfAD();
        }

    }
    /**
     * Reuses a SplashFragment already in contentFrame or adds a new one, then builds a
     * SplashPresenter whose constructor attaches itself to that fragment. SplashFragment.onResume
     * starts the presenter, or goes straight to the home page if none is attached. Two separate
     * GetAd instances serve the ad request and the background request.
     */
    private void showSelfAD(){

        SplashFragment splashFragment =
                (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (null == splashFragment) {
            splashFragment = SplashFragment.newInstance();
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), splashFragment, R.id.contentFrame);
        }
        new SplashPresenter(
                UseCaseHandler.getInstance(),
                splashFragment,
                new GetAd(),
                new GetAd());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back presses are ignored, so the user cannot leave the splash before it hands off.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens LauncherActivity in a new task and finishes this activity, so back does not return to
     * the splash.
     */
    public void showHomePage() {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}

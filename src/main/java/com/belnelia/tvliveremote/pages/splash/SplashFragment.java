/*
 * Shows the cached splash image for five seconds and then opens LauncherActivity. It opens the
 * launcher at once when the presenter finds no cached image or when no presenter is attached. The
 * delayed hand-off is queued on mHandler, cancelled in onPause, and onResume starts the presenter
 * again.
 */
package com.belnelia.tvliveremote.pages.splash;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;

public class SplashFragment extends BaseFragment implements SplashContract.View {

    private static final String TAG = "SplashFragment";
    private ImageView mTransitionAD;
    private ImageView mMarket;

    private SplashContract.Presenter mPresenter;

    /**
     * Bound to the looper of the thread that constructs the fragment; it carries only the delayed
     * home-page runnable.
     */
    private Handler mHandler = new Handler();

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void setPresenter(@NonNull SplashContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transition, container, false);
        mTransitionAD = (ImageView) root.findViewById(R.id.transition_ad);

        mMarket = (ImageView) root.findViewById(R.id.market);
        // The channel logo is shown only for the "dalsaria" channel and stays hidden otherwise.
        if ("dalsaria".equals(PackageUtil.getChannel())) {
            mMarket.setImageResource(R.drawable.logo_dalsaria);
            mMarket.setVisibility(View.VISIBLE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // start() calls showAd or showHomePage synchronously, depending on whether a cached ad
            // file exists.
            mPresenter.start();
        } else {
            showHomePage();
        }
    }

    @Override
    public void onPause() {
        // A pending launcher start is dropped here; onResume starts the splash again.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void showAd(Drawable drawable) {
        // The drawable becomes the image view's background, and the launcher opens after 5000 ms
        // unless onPause cancels it first.
        mTransitionAD.setBackgroundDrawable(drawable);
        mTransitionAD.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHomePage();
            }
        }, 5000);
    }

    @Override
    public void showHomePage() {
        try {
            // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start the launcher from it.
            Intent intent = new Intent();
            intent.setClass(BaseApplication.getContext(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getContext().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.out, R.anim.in);
            getActivity().finish();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}

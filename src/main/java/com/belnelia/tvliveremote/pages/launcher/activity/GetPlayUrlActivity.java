/*
 * Resolves a play URL for the resource code passed in the launching intent, showing a loading
 * animation meanwhile. It then opens VideoActivity with that URL, or shows a toast on failure.
 * onCreate builds the view, immediately creates a GetPlayUrlPresenter and sends the request. The
 * presenter answers through refreshPlayUrl, which finishes this activity on both outcomes.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ToastUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPlayUrl;
import com.belnelia.tvliveremote.pages.player.VideoActivity;

public class GetPlayUrlActivity extends AppCompatActivity implements GetPlayUrlContract.View {

    ImageView mLoadingView;
    GetPlayUrlPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        // Keeps the screen on while the request is in flight.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_get_play_url);
        initView();
        requestUrl();
    }

    private void initView() {
        mLoadingView = (ImageView) findViewById(R.id.detail_loading);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the loading animation at a constant rate.
        animation.setInterpolator(lin);
        mLoadingView.startAnimation(animation);
    }

    private void stopLoadingAnimation() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    private void requestUrl() {
        presenter = new GetPlayUrlPresenter(UseCaseHandler.getInstance(), this, new GetPlayUrl());
        // A missing resourceCode extra reaches the presenter as null.
        presenter.getPalyUrl(getIntent().getStringExtra("resourceCode"));
    }

    /**
     * Left empty; the activity keeps the presenter it created in requestUrl.
     */
    @Override
    public void setPresenter(GetPlayUrlContract.Presenter presenter) {

    }

    @Override
    public void refreshPlayUrl(PlayUrlInfo playUrlInfo) {
        // A null result or an empty URL counts as failure; the channelId extra is passed through
        // to the player and defaults to 0 when absent.
        if (playUrlInfo == null || TextUtils.isEmpty(playUrlInfo.getPlayURL())) {
            ToastUtil.showToastMsg("获取播放串失败，请稍后再试");
        } else {
            Intent intentPlay = new Intent(this, VideoActivity.class);
            intentPlay.putExtra("url", playUrlInfo.getPlayURL());
            intentPlay.putExtra("channelId", getIntent().getIntExtra("channelId", 0));
            startActivity(intentPlay);
        }
        // Runs on both branches, so this activity leaves the back stack once the answer arrives.
        finish();
    }
}

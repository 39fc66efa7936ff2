/*
 * Runs the main portal screen. It starts a service and sends an in-package broadcast once, then
 * fills device info, link code, a QR code and an advert pager from results the presenter delivers.
 * Every refresh callback posts to the main handler, so views and mPosterList change only on the UI
 * thread. The pager auto-advances through a scheduled executor that is created on each resume and
 * shut down on pause, and is also shut down and recreated on each d-pad move. Every key-down
 * passes through the presenter's key-sequence check before anything else.
 */
package com.belnelia.tvliveremote.pages.portal.oldPages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.TVLiveService;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.BaseActivity;
import com.belnelia.tvliveremote.pages.launcher.BackdoorActivity;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.RecommendPoster;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAD;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.splash.model.Poster;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.VerticalViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TVLiveActivity extends BaseActivity implements TVLiveContract.View {
    private static final String TAG = "TVLiveActivity";

    /**
     * Static, and reassigned to the newest activity's view on each onCreate.
     */
    private static RelativeLayout mBGLayout;

    private TextView mDeviceName;
    private TextView mWifiName;
    private TextView mIpAddr;
    private TextView mVersionName;
    private TextView mLinkCode;
    private TextView mLinkName;

    private ImageView mQRCodeImage;

    private ImageView mCodeLogo;

    private TextView mAdInfoText;

    private TVLiveContract.Presenter mPresenter;

    /**
     * Seconds, used as both the initial delay and the period of the auto-advance task.
     */
    private static final int AD_CHANGE_TIMEOUT = 5; //s
    private ScheduledExecutorService mScheduledExecutorService;

    private VerticalViewPager mViewPager;
    private List<Poster> mPosterList = new ArrayList<>();

    private List<View> dots = new ArrayList<>();

    /**
     * The layout has ten dot views; notifyDotView shows the first size of them, and only when size
     * is below ten.
     */
    private int[] mDotId = new int[]{R.id.v_dot0, R.id.v_dot1, R.id.v_dot2, R.id.v_dot3, R.id.v_dot4, R.id.v_dot5,
            R.id.v_dot6, R.id.v_dot7, R.id.v_dot8, R.id.v_dot9};

    private ADPagerAdapter mADPagerAdapter;
    /**
     * Written on the UI thread only.
     */
    private int curPagerIndex = 0;
    /**
     * Dot highlighted last, so the page listener can reset it before focusing the new one.
     */
    private int lastPagerIndex = 0;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tvlive);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());

        init();

        mDeviceName = (TextView) findViewById(R.id.device_name);
        mWifiName = (TextView) findViewById(R.id.wifi_name);
        mIpAddr = (TextView) findViewById(R.id.ip_name);
        mVersionName = (TextView) findViewById(R.id.version_name);
        mLinkCode = (TextView) findViewById(R.id.link_code);
        mLinkName = (TextView) findViewById(R.id.link_name);
        mQRCodeImage = (ImageView) findViewById(R.id.qr_code);
        mAdInfoText = (TextView) findViewById(R.id.ad_text_info);
        mCodeLogo = (ImageView)findViewById(R.id.code_logo);
        mBGLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        // Before adverts arrive the adapter reports one default page, so one dot is shown to match
        // it.
        notifyDotView(1);

        mViewPager = (VerticalViewPager) findViewById(R.id.ad_pager);
        mADPagerAdapter = new ADPagerAdapter();
        mViewPager.setAdapter(mADPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                curPagerIndex = position;
                // While the list is empty the pager shows only the default page at position 0, so
                // the caption is read only when posters exist.
                if (mPosterList != null && mPosterList.size() > 0) {
                    mAdInfoText.setText(mPosterList.get(position).getName());
                }
                // Moves the highlight from the previously selected dot. Skipped when no dots are
                // shown; a shorter list fetched on resume rebuilds the dots, and the previous dot
                // may then be beyond them.
                if (!dots.isEmpty()) {
                    if (lastPagerIndex < dots.size()) {
                        dots.get(lastPagerIndex).setBackgroundResource(R.drawable.dot_normal);
                    }
                    dots.get(position).setBackgroundResource(R.drawable.dot_focused);
                }
                lastPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The presenter's constructor calls setPresenter with itself, so this assignment and that
        // callback store the same object.
        mPresenter = new TVLivePresenter(new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()), this,
                new GetQrcode(), new GetLinkcode(), new GetDeviceInfo(), new GetAD());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts all four requests; link code and QR code then reschedule themselves
        // inside the presenter until stop runs on pause.
        mPresenter.getDeviceInfo();
        mPresenter.getLinkcode();
        mPresenter.getVideoQrCode();
        mPresenter.getAD();
        // A new executor on each resume, because the one from the previous resume was shut down on
        // pause and cannot take new tasks.
        circleViewPager();
        StatisticsUtil.reportStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stop();
        // Stops future runs of ScrollTask; a move it already posted to mHandler may still happen.
        mScheduledExecutorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the analytics agent, then kills this app's whole process, ending every thread
        // in it.
        MobclickAgent.onKillProcess(BaseApplication.getContext());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void init() {
        Intent service = new Intent(this, TVLiveService.class);
        startService(service);

        // setPackage limits delivery to receivers in this app; isForcePop is sent as true.
        Intent intent = new Intent("com.belnelia.install.plugin");
        intent.putExtra("isForcePop", true);
        intent.setPackage(this.getPackageName());
        BaseApplication.getContext().sendBroadcast(intent);
    }

    private void circleViewPager() {
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance after five seconds, then every five seconds at a fixed rate.
        mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), AD_CHANGE_TIMEOUT, AD_CHANGE_TIMEOUT, TimeUnit
                .SECONDS);
    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // The index is computed and the move made on the main thread, where the key handler
            // and the page listener also change it.
            synchronized (mViewPager) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPosterList.size() > 0) {
                            // Wraps past the last poster: with 3 posters, index 2 becomes (2 + 1)
                            // % 3 = 0. With no posters the index stays and the pager is set to the
                            // same page.
                            curPagerIndex = (curPagerIndex + 1) % mPosterList.size();
                        }
                        mViewPager.setCurrentItem(curPagerIndex);
                    }
                });
            }
        }
    }

    @Override
    public void setPresenter(TVLiveContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshDeviceInfo(final DeviceInfo info) {
        // Presenter callbacks may arrive off the main thread, so each refresh method hands its
        // view work to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDeviceName.setText(info.getDeviceName());
                mVersionName.setText(info.getAppVersion());
                mIpAddr.setText(info.getIpAddr());
                mWifiName.setText(info.getWifiName());
            }
        });
    }

    @Override
    public void refreshLinkcode(final LinkCodeInfo linkCodeInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the link code views with the visibility they already had.
                if (linkCodeInfo != null) {
                    mLinkCode.setVisibility(View.VISIBLE);
                    mLinkName.setVisibility(View.VISIBLE);
                    mLinkCode.setText(linkCodeInfo.getVerifyCode());
                }
            }
        });
    }

    @Override
    public void refreshVideoQrcode(final Bitmap qrCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mQRCodeImage.setImageBitmap(qrCode);
                mCodeLogo.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void refreshAD(final RecommendPoster recommendPoster) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recommendPoster != null) {
                    // The presenter sends a non-null poster object only with a non-empty list, so
                    // get(0) below has an element. Null marks failure and keeps the current list
                    // and dots.
                    mPosterList = recommendPoster.getPosterList();
                    // The adapter's count changes from its single default page to the poster
                    // count.
                    mADPagerAdapter.notifyDataSetChanged();
                    mAdInfoText.setText(mPosterList.get(0).getName());
                    // Rebuilds the dots for the new count; with ten or more posters none are shown
                    // and the page listener skips highlighting.
                    notifyDotView(mPosterList.size());
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A completed sequence opens BackdoorActivity and consumes the key, so that press does
            // not move the pager.
            if (mPresenter.isBackDoorKey(event.getKeyCode())) {
                startActivity(new Intent(this, BackdoorActivity.class));
                return true;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The timer is stopped and recreated around a manual move, so the next
                    // automatic advance comes a full five seconds later.
                    mScheduledExecutorService.shutdown();
                    if (mPosterList.size() > 0) {
                        // Java's % keeps the sign of the dividend, so from index 0 the result is
                        // -1 and wraps to the last poster.
                        curPagerIndex = (curPagerIndex - 1) % mPosterList.size();
                        if (curPagerIndex < 0) {
                            curPagerIndex = mPosterList.size() - 1;
                        }
                    }
                    mViewPager.setCurrentItem(curPagerIndex);
                    circleViewPager();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    mScheduledExecutorService.shutdown();
                    if (mPosterList.size() > 0) {
                        // Forward wrap: with 4 posters, index 3 becomes (3 + 1) % 4 = 0.
                        curPagerIndex = (curPagerIndex + 1) % mPosterList.size();
                    }
                    mViewPager.setCurrentItem(curPagerIndex);
                    circleViewPager();
                    return true;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Opens QRCodeActivity only once qrcode_request_url has a value; the event
                    // then still goes on to the default dispatch.
                    if (!TextUtils.isEmpty(SPUtil.getString("qrcode_request_url", ""))) {
                        Intent intent = new Intent();
                        intent.setClass(this, QRCodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;

            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides all ten dots, then shows and collects the first size of them if size is under ten;
     * with 10 or more, dots stays empty.
     */
    private void notifyDotView(int size) {
        dots.clear();
        for (int i = 0; i < mDotId.length; i++) {
            findViewById(mDotId[i]).setVisibility(View.GONE);
        }
        if (size < mDotId.length) {
            for (int i = 0; i < size; i++) {
                View v = findViewById(mDotId[i]);
                v.setVisibility(View.VISIBLE);
                dots.add(v);
            }
        }
    }

    private class ADPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports one page when there are no posters, so the pager always has a default advert
            // to show.
            return (mPosterList != null && mPosterList.size() > 0) ? mPosterList.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(TVLiveActivity.this);
            if (mPosterList != null && mPosterList.size() > 0) {
                // Glide loads the poster link into the page asynchronously, with the application
                // context so the load is not bound to this activity's lifecycle.
                Glide.with(getApplicationContext()).load(mPosterList.get(position).getLink()).into(imageView);
            } else {
                // The default page also resets the caption to the default text.
                mAdInfoText.setText(getString(R.string.ad_info_default));
                imageView.setImageResource(R.drawable.ad_default);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((VerticalViewPager) container).removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept, so after recreation the pages are built again from
            // mPosterList.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

}

/*
 * Hosts the detail screen for one asset in a full-screen window that keeps the screen on.
 * onCreate, and onNewIntent for each later intent, build a VideoDetailFragment from the assetId,
 * fromType, fromID and category extras. They hand it the channel icon URL and name, attach a
 * ProgramPresenter and put it into R.id.content. The backLauncher extra decides what Back does:
 * when it is true, dispatchKeyEvent closes this activity and starts LauncherActivity instead of
 * the default back handling. A LauncherEvent on the default EventBus closes the activity, and
 * fragments get the shared focus border through getFocusBorder.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.LauncherEvent;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailActivity extends FragmentActivity implements BaseFragment.FocusBorderHelper {
    private static final String TAG = "VideoDetailActivity";

    private SimpleFocusBorder mFocusBorder;
    /**
     * Copied from the backLauncher extra of the latest intent. A missing extra counts as false.
     */
    private boolean isBackLauncher = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        isBackLauncher = getIntent().getBooleanExtra("backLauncher", false);
        VideoDetailFragment fragment = VideoDetailFragment.newInstance(getIntent().getStringExtra("assetId"), getIntent().getStringExtra("fromType"), getIntent().getStringExtra("fromID"), getIntent().getStringExtra("category"));
        // The channel details are set on the fragment after newInstance and before the fragment is
        // attached.
        fragment.setChannelIconUrl(getIntent().getStringExtra("channelIconUrl"));
        fragment.setChannelName(getIntent().getStringExtra("channelName"));
        // Nothing in this activity keeps a reference to the presenter after it is constructed.
        new ProgramPresenter(UseCaseHandler.getInstance(),fragment,new GetDeviceInfo(),new GetLinkcode(), new GetProgram(), new GetProgramList(), new GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());
        // A recreated activity already has the restored fragment in R.id.content, so that fragment
        // is replaced rather than a second one being stacked on it.
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragmentById == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content);
        } else {
            ActivityUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.content);
        }

        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }

        // Paired with the unregister in onDestroy. onNewIntent does not register again, because
        // EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Refreshed first, so Back follows the newest intent. For example, a later intent without
        // the extra turns the launcher redirect off.
        isBackLauncher = intent.getBooleanExtra("backLauncher", false);
        // Same setup as onCreate, using the new intent. setIntent is called, so getIntent()
        // returns this intent when the activity is recreated.
        VideoDetailFragment fragment = VideoDetailFragment.newInstance(intent.getStringExtra("assetId"), intent.getStringExtra("fromType"), intent.getStringExtra("fromID"), intent.getStringExtra("category"));
        fragment.setChannelIconUrl(intent.getStringExtra("channelIconUrl"));
        fragment.setChannelName(intent.getStringExtra("channelName"));
        new ProgramPresenter(UseCaseHandler.getInstance(),fragment,new GetDeviceInfo(),new GetLinkcode(), new GetProgram(), new GetProgramList(), new GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragmentById == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content);
        } else {
            ActivityUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.content);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so finish() is called there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLauncherEvent(LauncherEvent o){
        finish();
    }

    @Override
    public SimpleFocusBorder getFocusBorder() {
        return mFocusBorder;
    }

    /**
     * Only the ACTION_DOWN of Back is intercepted, and only when isBackLauncher is true. With the
     * flag true, pressing Back calls finish(), starts LauncherActivity and consumes the event.
     * With the flag false, the event goes to super, which gives the normal back handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if(action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && isBackLauncher) {
            finish();
            Intent launcher = new Intent();
            // An explicit intent, with no flags added here.
            launcher.setClass(VideoDetailActivity.this, LauncherActivity.class);
            startActivity(launcher);
            // Returning true marks the down event as consumed, so super does not process it.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

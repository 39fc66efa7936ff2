/*
 * Hosts the library detail screen for one video in a full-screen window that keeps the screen on.
 * On creation, and again for each new intent, it turns the jsonInfo extra into a LibraryVideoInfo.
 * When that yields null, it makes a bare one that carries only the detailUrl extra. It then builds
 * a LibraryDetailFragment from it with the category, fromType and myLibrary extras, attaches a
 * ProgramPresenter to that fragment and puts the fragment into R.id.content. Fragments reach the
 * shared focus border through getFocusBorder, and a LauncherEvent posted on the default EventBus
 * closes the activity.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.ActivityUtil;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.LauncherEvent;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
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

public class LibraryDetailActivity extends FragmentActivity implements BaseFragment.FocusBorderHelper {
    private static final String TAG = "LibraryDetailActivity";

    /**
     * Created in onCreate and kept across onNewIntent. getFocusBorder returns null if asked before
     * onCreate.
     */
    private SimpleFocusBorder mFocusBorder;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);
        getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());
        String jsonInfo = getIntent().getStringExtra("jsonInfo");
        String detailUrl = getIntent().getStringExtra("detailUrl");
        boolean myLibrary = getIntent().getBooleanExtra("myLibrary", false);

        // Gson returns null for a null or empty string, and the next branch covers that case.
        // Malformed JSON throws JsonSyntaxException instead.
        LibraryVideoInfo info = new Gson().fromJson(jsonInfo,LibraryVideoInfo.class);

        if(info == null){
            info = new LibraryVideoInfo();
            // Only detailApi is set here; every other field keeps its default.
            info.setDetailApi(detailUrl);
        }
        LibraryDetailFragment fragment = LibraryDetailFragment.newInstance(info, getIntent().getStringExtra("category"), getIntent().getStringExtra("fromType"), myLibrary);
        // The presenter is not stored in a field, so nothing in this activity holds a reference to
        // it after this line.
        new ProgramPresenter(UseCaseHandler.getInstance(),fragment,new GetDeviceInfo(),new GetLinkcode(), new GetProgram(), new GetProgramList(), new GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());
        // After a recreation, the fragment manager restores the previous fragment in R.id.content.
        // That fragment is replaced, so a second one is not added on top.
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragmentById == null) {
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.content);
        } else {
            ActivityUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.content);
        }

        if (mFocusBorder == null) {
            mFocusBorder = SimpleFocusBorder.newInstance();
        }

        // Paired with the unregister in onDestroy. onNewIntent does not register again, and
        // EventBus throws if one subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Repeats the onCreate setup with the new intent; setIntent is called, so getIntent()
        // returns this intent when the activity is recreated. A missing myLibrary extra becomes false.
        String jsonInfo = intent.getStringExtra("jsonInfo");
        String detailUrl = intent.getStringExtra("detailUrl");
        LibraryVideoInfo info = new Gson().fromJson(jsonInfo,LibraryVideoInfo.class);

        if(info == null){
            info = new LibraryVideoInfo();
            info.setDetailApi(detailUrl);
        }

        LibraryDetailFragment fragment = LibraryDetailFragment.newInstance(info, intent.getStringExtra("category"), intent.getStringExtra("fromType"), intent.getBooleanExtra("myLibrary", false));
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
     * MAIN mode delivers the event on the UI thread, whichever thread posted it, so finish() runs
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLauncherEvent(LauncherEvent o){
        finish();
    }

    @Override
    public SimpleFocusBorder getFocusBorder() {
        return mFocusBorder;
    }
}

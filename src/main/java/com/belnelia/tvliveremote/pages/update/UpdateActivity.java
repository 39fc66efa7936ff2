/*
 * Keeps the screen on and shows the update prompt fragment in the contentFrame container. When no
 * fragment is already in that container, the fragment is built from the intent extras, which give
 * the update info, the package file, the prompt type and the force flag. A fresh UpdatePresenter
 * is then given the fragment.
 */
package com.belnelia.tvliveremote.pages.update;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.belnelia.base.util.ActivityUtil;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.tvliveremote.R;

import java.io.File;

public class UpdateActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment);
        // After the activity is recreated, the fragment manager brings back the old fragment with
        // its own arguments, so the extras are only read when nothing is found here.
        UpdateFragment updateFragment = (UpdateFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);


        if (updateFragment == null) {
            ResponseInfo.UpdateinfoBean info = (ResponseInfo.UpdateinfoBean) getIntent().getSerializableExtra("com.belnelia.tvliveremote.extra.INFO");
            File file = (File) getIntent().getSerializableExtra("com.belnelia.tvliveremote.extra.FILE");
            // A missing TYPE extra falls back to 1, the type that UpdateFragment.onResume treats
            // as an app version prompt.
            int type = getIntent().getIntExtra("com.belnelia.tvliveremote.extra.TYPE", 1);
            boolean force = getIntent().getBooleanExtra("com.belnelia.nmagent.extra.UPDATEFORCE",false);
            updateFragment = UpdateFragment.newInstance(info, file, type,force);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), updateFragment, R.id.contentFrame);
        }
        // A new presenter is built on every create, including for a restored fragment, with the
        // fragment passed to its constructor.
        new UpdatePresenter(updateFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty so the back key does nothing at activity level, matching the dialog's key
     * listener.
     */
    @Override
    public void onBackPressed() {

    }
}

package com.belnelia.tvliveremote.pages.player;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the full-screen players (video and image): a plain activity whose subclasses set their
 * own window features and content; it keeps the analytics session of the page.
 */
public class BasePlayerActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

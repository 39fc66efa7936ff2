package com.belnelia.tvliveremote.pages.temp;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible page that UtilService opens before it shows the download window: it brings the app
 * to the front for a moment and closes at once.
 */
public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Opens LauncherActivity against the stub server and turns its pager to page 3. It then waits for
 * the device-manager page to fill from the server, unbinds a device through the confirm dialog and
 * starts an update check. The controller is kept in a field so tearDown can pause, stop and
 * destroy the activity before stopping the server.
 */
package com.belnelia.tvliveremote.pages.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.base.util.PackageUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The device-manager tab ("我的"): QR, link code, version, bound phones, unbinding one, and
 * the update check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DeviceManagerFragmentTest {

    private StubServer server;
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void showsPairingAndDevicesUnbindsOneAndChecksForUpdates() throws Exception {
        LauncherActivity launcher = controller.get();
        ((ViewPager) launcher.findViewById(R.id.content)).setCurrentItem(3);
        // The view is read straight from the fragment newInstance returns, so the page is reached
        // only if that fragment is already attached by the pager.
        View page = DeviceManagerFragment.newInstance().getView();
        TextView linkCode = page.findViewById(R.id.connect_id);
        ListView devices = page.findViewById(R.id.device_list);

        // Each field of the page is filled asynchronously, so each one is awaited separately.
        Loopers.until(() -> linkCode.getText().length() > 0);
        Loopers.until(() -> PackageUtil.getVersionName().equals(
                ((TextView) page.findViewById(R.id.dm_version)).getText().toString()));
        // The stub data has two bound devices; the unbind below must leave one.
        Loopers.until(() -> devices.getAdapter().getCount() == 2);
        Loopers.until(() -> ((android.widget.ImageView) page.findViewById(R.id.qr_code)).getDrawable() != null);

        // Clicks row 0 with a freshly built item view, which opens the unbind dialog.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // Runs the pending transaction so the dialog is added before the lookup by tag.
        launcher.getSupportFragmentManager().executePendingTransactions();
        DialogFragment unbind = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");
        unbind.getView().findViewById(R.id.dlg_positive).performClick();
        Loopers.until(() -> devices.getAdapter().getCount() == 1);
        // Checks that the server received the unbind request, not just that the list shrank.
        assertTrue(StandIn.served(server, "/mes/unBindDevice"));

        page.findViewById(R.id.check_update).performClick();
        // The click hides the button and shows the checking layout at once, with no wait.
        assertEquals(View.GONE, page.findViewById(R.id.check_update).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.checking_layout).getVisibility());
    }
}

/*
 * Robolectric tests for the update prompt, reached both from an open page and, with no page open,
 * through UpdateActivity. setUp serves a temporary copy of the sample data in which the update
 * file offers a newer version, binds UtilService and creates AssistService. An offered update is
 * shown in BaseActivity's dialog fragment, and declining it stops further update-check broadcasts.
 * A forced update broadcast with no page open starts UpdateActivity, which offers only installing
 * and opens the downloaded file.
 */
package com.belnelia.tvliveremote.pages.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnelia.base.util.Constants;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.UtilService;
import com.belnelia.nmagent.AssistService;
import com.belnelia.nmagent.bean.update.response.ResponseInfo;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.BaseActivity;
import com.belnelia.tvliveremote.pages.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Each test decides which update reaches the app, through the served offer or a broadcast it sends
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    private StubServer server;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the sample data with a newer version of the app on offer
        Path data = StandIn.copyOfData(Files.createTempDirectory("data").toFile()).toPath();
        Path source = Paths.get("stubs/data");
        Files.copy(source.resolve("update/offers/tvliveremote.json"), data.resolve("update/tvliveremote.json"),
                StandardCopyOption.REPLACE_EXISTING);
        server = new StubServer(data.toFile()).start();
        // Robolectric returns the binder of a created UtilService whenever the app binds to that
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UtilService.class),
                Robolectric.buildService(UtilService.class).create().get().onBind(null));
        // the agent checks once the server addresses are known
        Robolectric.buildService(AssistService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts every ACTION_UPDATECHECK broadcast sent so far, so comparing two counts shows whether
     * a new check was sent.
     */
    private int updateChecks() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AssistService.ACTION_UPDATECHECK.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void offeredUpdateReachesThePageAndDeclineStopsTheChecks() throws Exception {
        // Both addresses must be stored before the activity opens, since the check starts once
        // they are known.
        SPUtil.putString("update_request_url", server.baseUrl() + "/update");
        SPUtil.putString("ums_url", server.baseUrl() + "/ums");
        ActivityController<BaseActivity> page = Robolectric.buildActivity(BaseActivity.class).setup();
        Loopers.until(() -> page.get().getSupportFragmentManager()
                .findFragmentByTag(BaseActivity.DIALOG_UPDATE_TAG) != null);
        // The fragment is found before its view is ready; idling the main looper lets it finish
        // before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = page.get().getSupportFragmentManager().findFragmentByTag(BaseActivity.DIALOG_UPDATE_TAG).getView();

        // The request names the app's package and version code, which the server uses to decide on
        // an offer.
        assertTrue(server.requests().toString().contains("application=1_com.belnelia.tvliveremote_2018012301"));
        assertEquals("发现新版本(V1.2.14）", ((TextView) root.findViewById(R.id.dlg_title)).getText().toString());
        assertEquals("1. 直播频道列表更快打开\n2. 修复投屏偶尔无声",
                ((TextView) root.findViewById(R.id.dlg_message)).getText().toString());
        // updatetype 4: the user may decline
        assertTrue(shown(root, R.id.dlg_positive) && shown(root, R.id.dlg_negative) && !shown(root, R.id.dlg_positive_big));
        // the page took the ordered broadcast: no UpdateActivity
        assertNull(shadowOf(app).getNextStartedActivity());

        root.findViewById(R.id.dlg_negative).performClick();
        // Taken right after the decline, so that a check sent by the pause and resume below would
        // raise the count.
        int checks = updateChecks();
        page.pause().resume();
        assertTrue(SPUtil.getBoolean("cancel_by_user", false));
        assertEquals(checks, updateChecks());
    }

    @Test
    public void forcedUpdateWithoutAPageOpensUpdateActivityWithInstallOnly() throws Exception {
        // The downloaded package the installer intent is expected to point at; its contents only
        // need to exist.
        File file = new File(Constants.Update.DOWNLOAD_PATH, "com.belnelia.tvliveremote.update");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // updatetype 1 marks the update as forced, so the dialog below offers no way to decline.
        ResponseInfo.UpdateinfoBean info = JsonUtil.getInstance().fromJson("{\"updateurl\":\"http://x/u.apk\","
                + "\"updateversion\":\"2018040101\",\"rcode\":\"V1.3.0\",\"updatedetail\":\"Pflicht\",\"updatetype\":1}",
                ResponseInfo.UpdateinfoBean.class);
        Intent announce = new Intent("com.belnelia.tvliveremote.action.UPDATESELF").setPackage(app.getPackageName())
                .putExtra("com.belnelia.tvliveremote.extra.INFO", info);
        // No page is open to take the ordered broadcast, so it falls through to starting
        // UpdateActivity.
        app.sendOrderedBroadcast(announce, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is reused so that the activity receives the update info sent in the
        // broadcast.
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();
        assertEquals("发现新版本(V1.3.0）", ((TextView) root.findViewById(R.id.dlg_title)).getText().toString());
        assertTrue(!shown(root, R.id.dlg_positive) && !shown(root, R.id.dlg_negative) && shown(root, R.id.dlg_positive_big));

        // Installing opens the downloaded file with ACTION_VIEW and finishes the activity.
        root.findViewById(R.id.dlg_positive_big).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertTrue(activity.isFinishing());
    }
}

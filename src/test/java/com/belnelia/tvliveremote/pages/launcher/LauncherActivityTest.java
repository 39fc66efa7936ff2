/*
 * Exercises LauncherActivity, the home screen, in a landscape television configuration, against
 * the server whose addresses StandIn.start stores in the settings. Each test gets a fully set-up
 * activity, which is taken through pause, stop and destroy before the server stops. The helpers
 * read started activity intents from the shadow application, advance the main looper clock, find a
 * page's fragment by class, click list items once laid out and send down-and-up key pairs. The
 * tests cover the header and tabs, tile and list clicks, the backdoor key sequence and the three
 * BACK presses that exit the app.
 */
package com.belnelia.tvliveremote.pages.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.activity.GetPlayUrlActivity;
import com.belnelia.tvliveremote.pages.launcher.activity.PlayHistoryActivity;
import com.belnelia.tvliveremote.pages.launcher.activity.TVMoreActivity;
import com.belnelia.tvliveremote.pages.launcher.fragment.ChannelFragment;
import com.belnelia.tvliveremote.pages.launcher.fragment.PrivateLibraryFragment;
import com.belnelia.tvliveremote.pages.launcher.fragment.TVFragment;
import com.belnelia.tvliveremote.pages.live.fragment.LiveActivity;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/**
 * The home screen, its header, tabs and pages, the backdoor key sequence and the BACK
 * exit counting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LauncherActivityTest {

    private StubServer server;
    /**
     * The controller is kept so tearDown can take the activity through its closing lifecycle.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity of the given class, skipping services' and others' starts. */
    private static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            // Intents without a component are skipped along with those of other classes. Each
            // intent read is used up, so later calls see only the starts that follow.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running the delayed work that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test at once when no fragment of that class is attached.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Clicks the list item at the position once it is laid out. */
    private static void click(RecyclerView list, int position) throws Exception {
        // Scrolling first lets the position get a view holder; the wait covers the layout pass.
        list.scrollToPosition(position);
        Loopers.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void key(int code) {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void headerShowsLinkCodeAndIpUnderFourTabs() throws Exception {
        TextView linkCode = launcher.findViewById(R.id.link_code);
        TextView ip = launcher.findViewById(R.id.ip);
        TabLayout tabs = launcher.findViewById(R.id.tabs);

        // The code is the "连接码：" prefix followed by one or more word characters. Both fields fill
        // asynchronously, hence the waits.
        Loopers.until(() -> linkCode.getText().toString().matches("连接码：\\w+"));
        Loopers.until(() -> ip.getText().toString().startsWith("IP："));
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"频道", "电视报", "私人片库", "我的"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void channelTilesOpenLiveTvPlayUrlScreenHistoryAndQrDialog() throws Exception {
        RecyclerView tiles = page(ChannelFragment.class).getView().findViewById(R.id.list);

        click(tiles, 0);
        assertNotNull(started(LiveActivity.class));
        click(tiles, 8);
        assertNotNull(started(PlayHistoryActivity.class));
        // The fourth hot channel (custom type 4) resolves its play URL first.
        Loopers.until(() -> {
            // The click is repeated inside the wait because a click made before the tile data
            // arrives may start nothing. The wait ends only when a GetPlayUrlActivity intent
            // carries resourceCode res401.
            try {
                click(tiles, 10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            Intent intent = started(GetPlayUrlActivity.class);
            return intent != null && "res401".equals(intent.getStringExtra("resourceCode"));
        });
        // The first ad poster opens the big QR dialog of its link.
        Loopers.until(() -> {
            try {
                click(tiles, 3);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Runs the pending dialog transaction so the tag lookup below can find it.
            launcher.getSupportFragmentManager().executePendingTransactions();
            return launcher.getSupportFragmentManager()
                    .findFragmentByTag("com.belnelia.tvliveremote.pages.DIALOG_QRCODE_TAG") != null;
        });
    }

    @Test
    public void tvGuideTabShowsRecommendSectionsAndOpensMore() throws Exception {
        // 3100 ms of main looper time lets the page's delayed loading run before its list is read.
        idle(3100);
        TVFragment tvGuide = page(TVFragment.class);
        RecyclerView list = tvGuide.getView().findViewById(R.id.list);
        Loopers.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The item count is expected to be a whole multiple of 6.
        assertEquals(0, list.getAdapter().getItemCount() % 6);

        click(list, 5);
        Intent more = started(TVMoreActivity.class);
        assertNotNull(more);
        assertNotNull(more.getStringExtra("id"));
    }

    @Test
    public void libraryTabShowsOwnRowAndNearbyLibraries() throws Exception {
        ((ViewPager) launcher.findViewById(R.id.content)).setCurrentItem(2);
        idle(3100);
        RecyclerView rows = page(PrivateLibraryFragment.class).getView().findViewById(R.id.list);
        // Row 0 is the box's own library, then the nearby users' non-empty libraries.
        Loopers.until(() -> rows.getAdapter().getItemCount() == 4);
        // Both the box's own library and the nearby users' libraries must have been requested.
        assertTrue(StandIn.served(server, "/fuc/library_query?"));
        assertTrue(StandIn.served(server, "/fuc/library_queryUser?"));
    }

    @Test
    public void backdoorKeySequenceOpensTheBackdoor() {
        // The full sequence is three rounds of LEFT, UP and RIGHT, nine keys in all.
        int[] sequence = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT};
        for (int round = 0; round < 3; round++) {
            for (int code : sequence) {
                if (round == 2 && code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // A wrong key instead of the last one starts the count again.
                    key(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                }
                key(code);
            }
        }
        // Eight correct keys followed by DOWN open nothing.
        assertNull(started(BackdoorActivity.class));

        for (int round = 0; round < 3; round++) {
            for (int code : sequence) {
                key(code);
            }
        }
        // The full nine keys sent afterwards open the backdoor, so the earlier keys did not carry
        // over.
        assertNotNull(started(BackdoorActivity.class));
    }

    @Test
    public void backPressedThreeTimesInQuickSuccessionLeaves() throws Exception {
        key(KeyEvent.KEYCODE_BACK);
        // The count runs on the wall clock: more than 3 s after the first press it starts again.
        Thread.sleep(3100);
        // This press starts a new count, the first of three.
        key(KeyEvent.KEYCODE_BACK);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The toast needs more than 2000 ms since the mark that press set 2000 ms back: a later
        // millisecond (in the same one the app leaves, which would end the test's JVM).
        Thread.sleep(5);
        key(KeyEvent.KEYCODE_BACK);
        // The second press of the new count shows the exit hint.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // Lets every permission through except exiting, which throws instead. The app's
        // System.exit call then surfaces as a SecurityException carrying its status rather than
        // ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            key(KeyEvent.KEYCODE_BACK);
            fail("the third press did not leave");
        } catch (SecurityException e) {
            // The third press must exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager, whether or not
            // the exit came.
            System.setSecurityManager(before);
        }
    }
}

/*
 * Robolectric tests that open VideoDetailActivity in a landscape television configuration against
 * the StandIn server and check what it shows and how its episode grid reacts to keys. Each test
 * builds the activity through open with an asset id. It then waits for the title text, because the
 * details load asynchronously, before reading views by id and sending D-pad key events to the
 * episode GridView. Started activities and toasts are read from Robolectric shadows, and every
 * controller is driven to destroy before the test ends or opens another activity.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnelia.base.util.DESCoder;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.player.VideoActivity;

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

/**
 * The video detail shows a programme of the stand-in with its episodes and related
 * programmes, and plays an episode that has begun (saving it to the history); then the rules of
 * the episode row's paging.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class VideoDetailActivityTest {

    /**
     * Started fresh before each test and stopped after it, so no requests or served data carry
     * over between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The asset id picks the programme the server returns, and the category extra is what later
     * appears as the layout title; setup() drives the activity through create, start and resume
     * before it is returned.
     */
    private static ActivityController<VideoDetailActivity> open(String assetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("assetId", assetId).putExtra("fromType", "hot").putExtra("fromID", "")
                .putExtra("category", "最热排行榜");
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
    }

    private static String text(VideoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only an ACTION_DOWN is sent, and the return value tells whether the view consumed the key,
     * which the paging test asserts.
     */
    private static boolean key(View view, int code) {
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void showsTheProgrammeAndPlaysAnEpisodeThatHasBegun() throws Exception {
        ActivityController<VideoDetailActivity> controller = open("p1001");
        VideoDetailActivity activity = controller.get();
        Loopers.until(() -> "山河故人".equals(text(activity, R.id.video_title)));
        assertEquals("最热排行榜", text(activity, R.id.layout_title));
        assertEquals("类型: 电视剧", text(activity, R.id.video_type));
        assertEquals("导演: 张一", text(activity, R.id.video_director));
        assertEquals("主演: 王演, 李演", text(activity, R.id.video_star));
        assertEquals("简介: 一座小城里三代人的故事。（详细介绍）", text(activity, R.id.video_desc));

        // 12 episodes, newest first; the related grid holds the other 5 dramas in 2 rows of 4.
        GridView episodes = activity.findViewById(R.id.spc_num_grid);
        assertEquals(12, episodes.getCount());
        GridView related = activity.findViewById(R.id.detail_hot_grid);
        // The related programmes arrive after the details, so the count is awaited rather than
        // read at once.
        Loopers.until(() -> related.getCount() == 5);
        assertTrue(StandIn.served(server, "/depg/getProgramList", "id=p1001"));
        // One row is an item's height plus the grid's vertical spacing; 5 items at 4 per row need
        // 2 rows, so the grid must be sized to exactly 2 * row.
        int row = (int) activity.getResources().getDimension(R.dimen.detail_hot_item_layout_height)
                + related.getVerticalSpacing();
        assertEquals(2 * row, related.getLayoutParams().height);

        // Episode 12 airs tomorrow: a toast tells when, nothing plays.
        episodes.setSelection(0);
        key(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("节目开始播放时间为"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Episode 7 aired yesterday: the player gets its URL and title; the programme is in the history.
        episodes.setSelection(5);
        key(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").contains("program=p1001&seq=7"));
        // The title extra travels encrypted with DESCoder, so it is decrypted before being
        // compared.
        assertEquals("山河故人 7", DESCoder.getInstance().ebotongDecrypto(play.getStringExtra("title")));
        // The history entry is written asynchronously, so the test waits for it instead of reading
        // it once.
        Loopers.until(() -> PlayHistoryManager.getCacheHistory(1).stream()
                .anyMatch(h -> h.getProgram() != null && "p1001".equals(h.getProgram().getId())));
        controller.pause().stop().destroy();
    }

    @Test
    public void pagesTheEpisodeRowTenNarrowOrFiveWideItemsAtATime() throws Exception {
        ActivityController<VideoDetailActivity> controller = open("p1001");
        VideoDetailActivity activity = controller.get();
        Loopers.until(() -> "山河故人".equals(text(activity, R.id.video_title)));
        GridView episodes = activity.findViewById(R.id.spc_num_grid);
        View hint = activity.findViewById(R.id.spc_num_hint);
        // 12 short numbers: pages of 10; the hint names the first episode of the next page.
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The first page holds positions 0 to 9, that is episodes 12 down to 3, so the next page
        // begins at episode 2.
        assertEquals("2集", text(activity, R.id.spc_num));

        episodes.setSelection(9);
        // Moving right from position 9 to 10 crosses onto the second and last page; with no page
        // after it, the hint is hidden.
        assertTrue(key(episodes, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(10, episodes.getSelectedItemPosition());
        assertEquals(View.GONE, hint.getVisibility());
        episodes.setSelection(10);
        // Moving left from 10 back to 9 returns to the first page, so the hint reappears naming
        // episode 2 again.
        assertTrue(key(episodes, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(9, episodes.getSelectedItemPosition());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("2集", text(activity, R.id.spc_num));
        controller.pause().stop().destroy();

        // Dated numbers (yyyyMMdd) are wide: pages of 5, shown without "集"; 3 episodes need no hint.
        controller = open("p2001");
        VideoDetailActivity weekly = controller.get();
        Loopers.until(() -> "欢乐周末".equals(text(weekly, R.id.video_title)));
        GridView dates = weekly.findViewById(R.id.spc_num_grid);
        assertEquals(3, dates.getCount());
        // A fresh item view is inflated from the adapter for position 0 so that its label can be
        // read without scrolling the grid.
        View first = dates.getAdapter().getView(0, null, dates);
        assertTrue(((TextView) first.findViewById(R.id.spc_num)).getText().toString().matches("\\d{8}"));
        assertEquals(View.GONE, weekly.findViewById(R.id.spc_num_hint).getVisibility());
        controller.pause().stop().destroy();
    }
}

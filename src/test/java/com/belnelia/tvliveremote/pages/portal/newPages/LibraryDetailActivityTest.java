/*
 * Opens LibraryDetailActivity on films from the stub server through the open helper. The helper
 * builds the jsonInfo extra from a film id, an optional movieId and the myLibrary flag. The tests
 * check the shown details, playing a source, moving focus with remote keys, the add-to-library
 * dialog and the limits on sources, related films and description length. The last test serves
 * edited data with a large film built by dataWithBigFilm. Each test starts its own server and
 * tearDown stops it.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.AddLibraryFragment;
import com.belnelia.tvliveremote.pages.portal.model.SourceInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The library detail shows a film's sources and related films of the stand-in and plays a
 * source; adding it to the library puts it on the stand-in and sends the refresh broadcast;
 * then the rule that trims the sources to 8 filled rows and the related grid to 3 rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LibraryDetailActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * jsonInfo holds the detailApi URL for the film and, when movieId is not null, the movieId.
     * category and fromType are the same for every test. myLibrary decides the starting add text,
     * as the tests check: true gives 已添加我的片库, false gives 添加至我的片库.
     */
    private ActivityController<LibraryDetailActivity> open(String filmId, String movieId, boolean mine) {
        String json = "{\"detailApi\":\"" + server.baseUrl() + "/fuc/film_detail?filmId=" + filmId + "\""
                + (movieId == null ? "" : ",\"movieId\":\"" + movieId + "\"") + "}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryDetailActivity.class)
                .putExtra("jsonInfo", json).putExtra("category", "我的片库").putExtra("fromType", "library")
                .putExtra("myLibrary", mine);
        return Robolectric.buildActivity(LibraryDetailActivity.class, intent).setup();
    }

    private static String text(LibraryDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A remote key, delivered as the system does: to the focused view. */
    private static void key(LibraryDetailActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Reads the whole response body as one token. The \A delimiter matches only at the start of
     * input, so next() returns everything.
     */
    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsTheSourcesAndRelatedFilmsAndPlaysASource() throws Exception {
        server = StandIn.start();
        // Film 2 opened as already in the library, with movieId m1002, which must reach the player
        // intent.
        ActivityController<LibraryDetailActivity> controller = open("2", "m1002", true);
        LibraryDetailActivity activity = controller.get();
        Loopers.until(() -> "海上来信".equals(text(activity, R.id.video_title)));
        assertEquals("导演: 陈导", text(activity, R.id.video_director));
        assertEquals("已添加我的片库", text(activity, R.id.add_text));
        assertEquals("选集（源一）", text(activity, R.id.seq_title_1));
        // Film 2 has one source, so only the first source row is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.seq_layout_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_source).getVisibility());
        GridView sources = activity.findViewById(R.id.spc_num_grid_1);
        assertEquals(2, sources.getCount());
        GridView related = activity.findViewById(R.id.detail_hot_grid);
        assertEquals(1, related.getCount());

        // Position 1 is the second episode; its URL ends in film=2&part=2 and its desc is 下.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("film=2&part=2"));
        // The title joins the film name and the episode desc with four spaces and is passed
        // encoded.
        assertEquals("海上来信    下", DESCoder.getInstance().ebotongDecrypto(play.getStringExtra("title")));
        assertEquals("m1002", play.getStringExtra("movieId"));
        // The player receives both episodes of the source, not only the one clicked.
        ArrayList<SourceInfo> list = play.getParcelableArrayListExtra("sourceInfoList");
        assertEquals(2, list.size());
        // The history entry is written asynchronously, so the test polls for the film name.
        Loopers.until(() -> PlayHistoryManager.getCacheHistory(1).stream()
                .anyMatch(h -> h.getVideoInfo() != null && "海上来信".equals(h.getVideoInfo().getName())));

        // DOWN from the last source row enters the related films; ENTER loads the first in place.
        Loopers.until(sources::hasFocus);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(related.hasFocus());
        // ENTER on the first related film reloads this activity with film 1, which has a single
        // episode.
        key(activity, KeyEvent.KEYCODE_ENTER);
        Loopers.until(() -> "山间小城".equals(text(activity, R.id.video_title)));
        assertEquals(1, ((GridView) activity.findViewById(R.id.spc_num_grid_1)).getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void addsTheFilmToTheLibraryOnTheStandInAndBroadcastsTheRefresh() throws Exception {
        server = StandIn.start();
        // Film 1 with no movieId and not in the library, so the add button offers to add it.
        ActivityController<LibraryDetailActivity> controller = open("1", null, false);
        LibraryDetailActivity activity = controller.get();
        Loopers.until(() -> "山间小城".equals(text(activity, R.id.video_title)));
        assertEquals("添加至我的片库", text(activity, R.id.add_text));

        // UP from the first source row reaches the add button; ENTER opens the dialog.
        GridView sources = activity.findViewById(R.id.spc_num_grid_1);
        Loopers.until(sources::hasFocus);
        // Focus must be on the add button itself, not just inside its layout.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.findViewById(R.id.add_library).isFocused());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The add dialog shares the DIALOG_UB_TAG tag with the unbind dialog.
        Loopers.until(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("com.belnelia.tvliveremote.pages.DIALOG_UB_TAG") != null);
        AddLibraryFragment dialog = (AddLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");
        View root = dialog.getView();
        assertEquals("添加《山间小城》", ((TextView) root.findViewById(R.id.video_name)).getText().toString());
        ImageView qr = root.findViewById(R.id.qr_code);
        Loopers.until(() -> qr.getDrawable() != null);

        root.findViewById(R.id.dlg_positive).performClick();
        Loopers.until(() -> "已添加我的片库".equals(text(activity, R.id.add_text)));
        // Checks the server's own library for this device, queried with DeviceUtil.getJid as the
        // deviceId.
        assertTrue(get("/fuc/library_query?deviceId=" + DeviceUtil.getJid()).contains("山间小城"));
        boolean refreshed = false;
        // Any refreshLibrary broadcast counts; the test does not require exactly one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= "com.sktv.tvliveremote.refreshLibrary".equals(sent.getAction());
        }
        assertTrue(refreshed);
        controller.pause().stop().destroy();
    }

    /**
     * The stand-in's data with film 9: a description of 320 characters, 10 sources (the first empty,
     * one of 12 episodes), 13 related films.
     */
    private File dataWithBigFilm() throws IOException {
        // Works on a copy so the edited films.json affects only this server.
        Path to = StandIn.copyOfData(folder.getRoot()).toPath();
        // The first source, named 空, has an empty list.
        StringBuilder sources = new StringBuilder("{\"source\":\"空\",\"list\":[]}");
        // Sources 源1 to 源9 follow the empty one, ten in all; only 源1 has 12 episodes, the rest
        // have one each.
        for (int s = 1; s <= 9; s++) {
            sources.append(",{\"source\":\"源").append(s).append("\",\"list\":[");
            for (int e = 1; e <= (s == 1 ? 12 : 1); e++) {
                sources.append(e == 1 ? "" : ",").append("{\"href\":\"{base}/files/ll_live.m3u8?s=")
                        .append(s).append("&e=").append(e).append("\",\"desc\":\"第 ").append(e).append(" 集\"}");
            }
            sources.append("]}");
        }
        StringBuilder related = new StringBuilder();
        // All 13 related films point at film 1; only their names differ.
        for (int r = 1; r <= 13; r++) {
            related.append(r == 1 ? "" : ",").append("{\"href\":\"{base}/fuc/film_detail?filmId=1\",\"name\":\"相关")
                    .append(r).append("\",\"poster\":\"\"}");
        }
        StringBuilder desc = new StringBuilder();
        // Each segment is 10 characters (8 fixed, one digit, then 段), so 32 segments give 320
        // characters.
        for (int d = 0; d < 32; d++) {
            desc.append("很长很长的简介第").append(d % 10).append("段");
        }
        // Replaces films.json with a table that holds film 9 alone.
        Files.write(to.resolve("fuc/films.json"), ("{\"9\":{\"filmName\":\"大片\",\"filmDesc\":\"" + desc
                + "\",\"playList\":[" + sources
                + "],\"RelatedArr\":[" + related + "]}}").getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }

    @Test
    public void keepsEightFilledSourcesThreeRowsOfRelatedFilmsAndCutsALongDescription() throws Exception {
        // Built on the edited copy instead of StandIn.start, so mes_url is pointed at this server
        // explicitly.
        server = new StubServer(dataWithBigFilm()).start();
        SPUtil.putString("mes_url", server.baseUrl() + "/mes");
        ActivityController<LibraryDetailActivity> controller = open("9", "m9", true);
        LibraryDetailActivity activity = controller.get();
        Loopers.until(() -> "大片".equals(text(activity, R.id.video_title)));
        // The rows read 源1 to 源8: the empty source is dropped and 源9 falls beyond the eight rows
        // kept.
        int[] titles = {R.id.seq_title_1, R.id.seq_title_2, R.id.seq_title_3, R.id.seq_title_4,
                R.id.seq_title_5, R.id.seq_title_6, R.id.seq_title_7, R.id.seq_title_8};
        for (int i = 0; i < titles.length; i++) {
            assertEquals("选集（源" + (i + 1) + "）", text(activity, titles[i]));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seq_layout_8).getVisibility());
        // The 12-episode source pages by 10: its hint names episode 11.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spc_num_hint_1).getVisibility());
        assertEquals("第11集", text(activity, R.id.spc_num_1));
        assertEquals(View.GONE, activity.findViewById(R.id.spc_num_hint_2).getVisibility());

        GridView related = activity.findViewById(R.id.detail_hot_grid);
        // All 13 related films stay in the adapter; the three-row cap is the grid's fixed layout
        // height, not a shorter list.
        assertEquals(13, related.getCount());
        assertEquals((int) activity.getResources().getDimension(R.dimen.detail_hot_grid_layout_height),
                related.getLayoutParams().height);

        // The description is cut at 300 characters; UP from the first row and ENTER show it whole.
        String cut = text(activity, R.id.video_desc);
        // 309 is the 300 kept characters plus the 9-character tail "...  查看更多".
        assertEquals(309, cut.length());
        assertTrue(cut.endsWith("...  查看更多"));
        Loopers.until(((GridView) activity.findViewById(R.id.spc_num_grid_1))::hasFocus);
        // UP from the first source row moves to the description, and ENTER opens DescripFragment.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_ENTER);
        Loopers.until(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DescripFragment && f.getView() != null));
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DescripFragment) {
                // The fragment shows all 320 characters, with nothing cut.
                assertEquals(320, ((TextView) f.getView().findViewById(R.id.descrip_text)).getText().length());
            }
        }
        controller.pause().stop().destroy();
    }
}

/*
 * Covers two portal home screens against the stub server. The first test fills TVGalleryActivity's
 * image cache ahead of time, clicks the first gallery item to check the encoded title sent to
 * VideoActivity, then opens the search dialog and walks from hot words to key results to assets.
 * The second serves an editable copy of the data to TVLiveActivity, shrinks the poster list, and
 * checks after a pause and resume that page turns follow the new list. Each test starts its own
 * server and tearDown stops it.
 */
package com.belnelia.tvliveremote.pages.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.portal.oldPages.TVLiveActivity;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.search.SearchResultContract;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The old portal home (gallery) shows the stand-in's video list, hands the player an encoded
 * title, and its search dialog lists hot words, the names matching a typed key and their assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TVGalleryActivityTest {

    /**
     * 1073741823 is the gallery position of item 0, as the click on it below shows.
     */
    private static final int FIRST_ITEM = Integer.MAX_VALUE / 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null until the result child fragment and its view exist, so Loopers.until predicates
     * can poll without a NullPointerException.
     */
    private static ListView results(DialogFragment search) {
        Fragment result = search.getChildFragmentManager().findFragmentById(R.id.search_result_container);
        return result == null || result.getView() == null ? null
                : (ListView) result.getView().findViewById(R.id.result_list);
    }

    @Test
    public void showsTheVideoListAndSearchesThroughItsDialog() throws Exception {
        server = StandIn.start();
        // Sends the search dialog's requests to this server.
        SPUtil.putString("search_url", server.baseUrl() + "/search");
        // The posters already in the gallery's cache, so it writes none while it reads them (the
        // host's image decoder throws on a half-written file where a device's returns null).
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videoData/images");
        // The cache directory must exist before the copies.
        images.mkdirs();
        for (String poster : new String[]{"portal_poster_h.png", "portal_poster_v.png", "portal_ad.png"}) {
            // The file name is CommonUtil.encodeByMD5 of the full poster URL, the name under which
            // the gallery looks the poster up.
            Files.copy(new File("stubs/data/files", poster).toPath(), new File(images,
                    CommonUtil.encodeByMD5(server.baseUrl() + "/files/" + poster)).toPath());
        }
        ActivityController<TVGalleryActivity> controller =
                Robolectric.buildActivity(TVGalleryActivity.class).setup();
        TVGalleryActivity activity = controller.get();
        AdapterView<?> gallery = activity.findViewById(R.id.mygallery);
        // Waits until the count view shows 5, the size of the stub data's list.
        Loopers.until(() -> "5".equals(((TextView) activity.findViewById(R.id.order_size)).getText().toString()));

        // Item 0 of the stand-in's list is channel CCTV-1: the player gets its name encoded.
        gallery.performItemClick(null, FIRST_ITEM, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("CCTV-1", DESCoder.getInstance().ebotongDecrypto(play.getStringExtra("title")));

        // Only ACTION_DOWN is sent; that moves focus to the search button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        View searchButton = activity.findViewById(R.id.search_button);
        assertTrue(searchButton.hasFocus());
        searchButton.performClick();
        // Runs the pending transaction so the dialog can be found by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment search = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("com.belnelia.tvliveremote.pages.DIALOG_SEARCH_TAG");
        // Before any key is typed the result list shows the four hot words.
        Loopers.until(() -> results(search) != null && results(search).getCount() == 4);

        // Key "Y": the names whose initials start with Y.
        ((GridView) search.getView().findViewById(R.id.key_layout)).performItemClick(null, 24, 24);
        Loopers.until(() -> results(search) != null && results(search).getCount() == 2);
        assertEquals("远山来信", results(search).getItemAtPosition(0));
        // The prompt request must carry keyword=Y, the typed key.
        assertTrue(StandIn.served(server, "/search/getSearchPrompt", "keyword=Y"));

        // Choosing a name lists its assets.
        results(search).performItemClick(null, 0, 0);
        // The child fragment implements SearchResultContract.View, which lets the test poll
        // isAssetShowing.
        SearchResultContract.View result = (SearchResultContract.View) search.getChildFragmentManager()
                .findFragmentById(R.id.search_result_container);
        Loopers.until(result::isAssetShowing);
        // With the assets showing, the first row still holds the chosen name.
        assertEquals("远山来信", results(search).getItemAtPosition(0));
        assertTrue(StandIn.served(server, "/search/getSearchInfo"));
        controller.pause().stop();
    }

    @Test
    public void oldHomeTurnsItsPostersAfterAShorterListCameOnResume() throws Exception {
        // A copy in the temporary folder so the poster list can be rewritten mid-test.
        File data = StandIn.copyOfData(folder.getRoot());
        server = new StubServer(data).start();
        // Sends the home screen's poster requests to this server.
        SPUtil.putString("depg_url", server.baseUrl() + "/depg");
        ActivityController<TVLiveActivity> controller = Robolectric.buildActivity(TVLiveActivity.class).setup();
        TVLiveActivity activity = controller.get();
        TextView caption = activity.findViewById(R.id.ad_text_info);
        // The first poster's caption shows first; one RIGHT turns to the second.
        Loopers.until(() -> "新剧上线".equals(caption.getText().toString()));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("周末综艺", caption.getText().toString());

        // The list has one poster now: the second page's dot is gone when the page turns.
        Files.write(new File(data, "depg/recommendPosters.json").toPath(),
                "{\"posterList\": [{\"name\": \"独播\", \"link\": \"{base}/files/portal_ad.png\"}]}"
                        .getBytes(StandardCharsets.UTF_8));
        // Pausing and resuming the screen makes it pick up the rewritten list, whose single poster
        // has the caption being awaited.
        controller.pause().resume();
        Loopers.until(() -> "独播".equals(caption.getText().toString()));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // With one poster, RIGHT leaves the caption unchanged.
        assertEquals("独播", caption.getText().toString());
        controller.pause().stop();
    }
}

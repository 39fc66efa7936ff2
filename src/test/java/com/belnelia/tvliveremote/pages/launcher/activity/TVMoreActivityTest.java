/*
 * Tests TVMoreActivity on one section holding 45 programmes. The section is written into a
 * temporary copy of the data, and a StubServer serves that copy. The test selects rows by
 * scrolling and focusing, then checks two things: the page requests the server logged, and the
 * adapter's growing item count. The steps must run in order, because each selection checks how
 * many pages have been requested so far.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The "more" screen of one TV-guide section, paged 20 at a time as the selection nears the
 * end of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TVMoreActivityTest {

    /**
     * Holds the copied data tree, so rewriting recommendBits.json leaves the shared stubs data
     * untouched.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in's data with one section of 45 programs. */
    private File dataWithLongSection() throws IOException {
        Path to = StandIn.copyOfData(folder.getRoot()).toPath();
        // Joins 45 copies of the same programme id, with a comma before every id except the first.
        // 45 items at 20 per page make three pages of 20, 20 and 5.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 45; i++) {
            ids.append(i == 0 ? "" : ",").append("\"p1001\"");
        }
        // Replaces the section list with the single section "rbMany" that the intent below asks
        // for.
        Files.write(to.resolve("depg/recommendBits.json"), ("{\"index_lektv_paper\": [{\"id\": \"rbMany\", "
                + "\"name\": \"长栏目\", \"icon\": \"\", \"programIds\": [" + ids + "]}]}")
                .getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }

    private static void select(RecyclerView list, int position) throws Exception {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a position that
        // is not laid out.
        list.scrollToPosition(position);
        Loopers.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Focus is how a row counts as selected on this TV screen; paging is driven by the focused
        // position.
        list.findViewHolderForAdapterPosition(position).itemView.requestFocus();
    }

    @Test
    public void pagesTwentyAtATimeAsTheSelectionNearsTheEnd() throws Exception {
        server = new StubServer(dataWithLongSection()).start();
        // Points the app's depg and mes requests at this server.
        SPUtil.putString("depg_url", server.baseUrl() + "/depg");
        SPUtil.putString("mes_url", server.baseUrl() + "/mes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVMoreActivity.class)
                .putExtra("id", "rbMany").putExtra("name", "长栏目").putExtra("icon", "");
        ActivityController<TVMoreActivity> controller =
                Robolectric.buildActivity(TVMoreActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.list);
        assertEquals("长栏目", ((TextView) controller.get().findViewById(R.id.title)).getText().toString());

        // Only the first page of 20 arrives at first, out of 45.
        Loopers.until(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(StandIn.served(server, "recommendBitId=rbMany", "curPage=1", "pageSize=20"));
        select(list, 10);
        // Row 10 of 20 is still far enough from the end that no second page is asked for.
        assertFalse(StandIn.served(server, "curPage=2"));
        // Row 14 of 20, six from the end, is close enough to trigger page 2.
        select(list, 14);
        // Uses >= so the wait still ends if more rows were already appended.
        Loopers.until(() -> list.getAdapter().getItemCount() >= 40);
        assertTrue(StandIn.served(server, "recommendBitId=rbMany", "curPage=2", "pageSize=20"));
        // Row 39 of 40 triggers page 3, which holds the last 5 rows (45 − 40).
        select(list, 39);
        Loopers.until(() -> list.getAdapter().getItemCount() == 45);
        select(list, 44);
        // The last page (pageCount 3) was reached: nothing more is asked.
        assertFalse(StandIn.served(server, "curPage=4"));
        // Closed, the screen asks for no more link codes.
        assertFalse(StandIn.asksLinkCodeAfterClose(server, controller));
    }
}

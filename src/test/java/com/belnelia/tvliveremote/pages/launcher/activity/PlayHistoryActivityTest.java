/*
 * Checks the play history kept in playHistory.db, written through PlayHistoryManager and shown by
 * PlayHistoryActivity. setUp starts the server and clears the PlayHistoryProvider singleton, so
 * each test's store belongs to its own application. One test saves programs through addOrUpdate
 * and works the screen's list and edit mode. The other writes rows straight into the table and
 * checks paging and the pruning done by deleteOldData.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryDatabaseHelper;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryProvider;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play history (local playHistory.db) and its rules: pages of 36, newest first, at most
 * the newest 800 rows kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayHistoryActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The store is a process singleton; each test has a new application and files.
        Field instance = PlayHistoryProvider.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the id and name are set; the name is "节目" followed by the id, which is what the list
     * title shows.
     */
    private static Program program(String id) {
        Program program = new Program();
        program.setId(id);
        program.setName("节目" + id);
        return program;
    }

    /**
     * Counts only page 1, so it tops out at 36, which is enough for the small counts here.
     */
    private static int rows() {
        return PlayHistoryManager.getCacheHistory(1).size();
    }

    /** Saves the program as the detail screens do when it is played, then lets time pass. */
    private static void played(String id) throws Exception {
        // Saving is asynchronous, so the wait ends once that id is the newest row.
        PlayHistoryManager.addOrUpdate(program(id));
        Loopers.until(() -> !PlayHistoryManager.getCacheHistory(1).isEmpty()
                && id.equals(PlayHistoryManager.getCacheHistory(1).get(0).getProgram().getId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void listsWhatWasPlayedNewestFirstAndDeletesInEditMode() throws Exception {
        AtomicInteger changes = new AtomicInteger();
        // Counts every notification. The three saves below make two inserts and one update, three
        // in all.
        PlayHistoryProvider.getInstance(RuntimeEnvironment.getApplication()).addObserver((o, arg) -> changes.incrementAndGet());
        played("a");
        played("b");
        // Playing "a" again updates its row and makes it the newest, so two rows remain.
        played("a");
        assertEquals(2, rows());
        // Its observers hear of each insert and update.
        Loopers.until(() -> changes.get() == 3);

        ActivityController<PlayHistoryActivity> controller =
                Robolectric.buildActivity(PlayHistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.list);
        // The screen lists both rows, with "a" on top.
        assertEquals(2, list.getAdapter().getItemCount());
        Loopers.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("节目a", first.getText().toString());

        // A long OK enters edit mode, where a click deletes the row.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // This hint text shows that edit mode is on.
        assertEquals("按 返回 键退出编辑", ((TextView) controller.get().findViewById(R.id.hint)).getText().toString());
        // In edit mode the click removes row 0, "a", from the adapter at once. The database
        // follows asynchronously, hence the wait for one row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(1, list.getAdapter().getItemCount());
        Loopers.until(() -> rows() == 1);
        assertEquals("b", PlayHistoryManager.getCacheHistory(1).get(0).getProgram().getId());
        // Closed, the screen asks for no more link codes.
        assertFalse(StandIn.asksLinkCodeAfterClose(server, controller));
    }

    @Test
    public void pagesOfThirtySixNewestFirstAndOnlyTheNewest800Kept() throws Exception {
        // Rows are written directly, bypassing addOrUpdate, with time stamps of 1000·i, so p805 is
        // the newest.
        SQLiteDatabase db = new PlayHistoryDatabaseHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDatabase();
        Gson gson = new Gson();
        for (int i = 1; i <= 805; i++) {
            ContentValues row = new ContentValues();
            row.put(PlayHistoryDatabaseHelper.COLUMN_ID, "p" + i);
            row.put(PlayHistoryDatabaseHelper.COLUMN_TYPE, PlayHistoryProvider.TYPE_CHANNEL);
            row.put(PlayHistoryDatabaseHelper.COLUMN_DATA, gson.toJson(program("p" + i)));
            row.put(PlayHistoryDatabaseHelper.COLUMN_TIME_STAMP, 1000L * i);
            db.insert(PlayHistoryDatabaseHelper.TABLE_NAME, null, row);
        }

        List<PlayHistoryBean> first = PlayHistoryManager.getCacheHistory(1);
        // Page 1 holds the 36 newest rows, p805 down to p770, so page 2 starts at p769.
        assertEquals(36, first.size());
        assertEquals("p805", first.get(0).getProgram().getId());
        assertEquals("p769", PlayHistoryManager.getCacheHistory(2).get(0).getProgram().getId());
        // 805 rows make 22 full pages of 36, which is 792 rows, plus 13 rows on page 23.
        assertEquals(805 - 22 * 36, PlayHistoryManager.getCacheHistory(23).size());

        // deleteOldData keeps the newest 800 rows, dropping p1 to p5. It finishes asynchronously,
        // so the test waits until page 23 holds 800 − 792 = 8 rows.
        PlayHistoryManager.deleteOldData();

        Loopers.until(() -> PlayHistoryManager.getCacheHistory(23).size() == 800 - 22 * 36);
        List<PlayHistoryBean> last = PlayHistoryManager.getCacheHistory(23);
        // The oldest row kept, p6, ends page 23, and page 24 is empty.
        assertEquals("p6", last.get(last.size() - 1).getProgram().getId());
        assertTrue(PlayHistoryManager.getCacheHistory(24).isEmpty());
    }
}

/*
 * Checks the event cap by inserting 503 tagged events through the provider singleton. It then
 * polls the looper until both the in-memory count and the unreported table rows settle at 500.
 * Finally it checks which event now comes first and that the three earliest ids are gone from the
 * table.
 */
package com.belnelia.statistics;

import static org.junit.Assert.assertEquals;

import com.belnelia.BaseApplication;
import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.start.Loopers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * EventProvider keeps at most 500 events: past that the oldest go, in memory and in the table.
 */
@RunWith(RobolectricTestRunner.class)
public class EventProviderTest {

    /**
     * Reset runs on both sides so that singletons and threads left by another test can't change
     * the count.
     */
    @Before
    public void setUp() throws Exception {
        StatisticsFixture.reset();
    }

    @After
    public void tearDown() throws Exception {
        StatisticsFixture.reset();
    }

    @Test
    public void oldestEventsExpirePast500() throws Exception {
        EventProvider provider = EventProvider.getInstance(BaseApplication.getContext());
        List<String> ids = new ArrayList<>();
        // 503 is the cap plus three, so exactly e0, e1 and e2 should expire.
        for (int i = 0; i < 503; i++) {
            StatisticalInfo.EventInfo<String> event = new StatisticalInfo.EventInfo<>();
            event.setTag("e" + i);
            provider.insert(event, false);
            ids.add(event.getId());
        }
        // Both sides are polled because memory and table are separate counts, and either may
        // settle before the other.
        Loopers.until(() -> provider.getCount() == 500
                && StatisticsFixture.rows(EventDatabaseHelper.VALUE_UNREPORTED) == 500);
        // With three of 503 dropped, the oldest survivor at index 0 must be e3.
        assertEquals(ids.get(3), provider.queryRaw().get(0).getId());
        // rows sums one count per id, so 0 means none of the three ids remains in the table.
        assertEquals(0, StatisticsFixture.rows(ids.subList(0, 3)));
    }
}

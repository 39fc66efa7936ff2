/*
 * Holds helpers shared by the statistics tests. reset reaches private static fields by reflection:
 * it quits the engine's threads, clears its config map, and nulls or replaces its singletons. It
 * also closes the provider's database helper, so the next test builds everything anew. received
 * reads back what the stub server kept. rows counts EVENT_INFO rows through a helper of its own,
 * closed after each query.
 */
package com.belnelia.statistics;

import android.database.Cursor;

import com.belnelia.BaseApplication;
import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.statistics.manager.ConfigThread;
import com.belnelia.statistics.manager.DataManager;
import com.belnelia.statistics.manager.ReportThread;
import com.belnelia.statistics.net.NetReport;
import com.belnelia.statistics.net.NetReportOnTime;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.statistics.provider.EventStore;
import com.belnelia.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the statistics tests: a fresh engine (as in a new process), what the IDC
 * stand-in received, the rows of statistics.db.
 */
final class StatisticsFixture {

    /**
     * Only static helpers; no instances.
     */
    private StatisticsFixture() {
    }

    /** Stops the engine's threads and drops its singletons, which outlive a test. */
    static void reset() throws Exception {
        // quit is called only on a thread that exists; sInstance is null if no test created one.
        ReportThread reportThread = (ReportThread) get(ReportThread.class, "sInstance");
        if (reportThread != null) {
            reportThread.quit();
        }
        ConfigThread configThread = (ConfigThread) get(ConfigThread.class, "sInstance");
        if (configThread != null) {
            configThread.quit();
        }
        ((Map<?, ?>) get(ReportThread.class, "sConfig")).clear();
        set(StatisticsManager.class, "sInstance", null);
        set(StatisticsManager.class, "mReportThread", null);
        set(StatisticsManager.class, "mConfigThread", null);
        set(StatisticsManager.class, "sIsInitialized", false);
        // The helper is closed before the provider is dropped, so the next provider opens its own
        // connection.
        EventProvider provider = (EventProvider) get(EventProvider.class, "sInstance");
        if (provider != null) {
            Field helper = EventProvider.class.getDeclaredField("mDatabaseHelper");
            helper.setAccessible(true);
            ((EventDatabaseHelper) helper.get(provider)).close();
        }
        set(EventProvider.class, "sInstance", null);
        set(EventStore.class, "sInstance", null);
        set(NetReport.class, "sInstance", null);
        set(DataManager.class, "sHeader", null);
        // The NetReportOnTime singleton stays; only its report URL is cleared.
        NetReportOnTime.getInstance().setmReportUrl(null);
        // ProxyEngine's instance is replaced with a fresh one rather than set to null. It is built
        // through its declared no-argument constructor, made accessible first.
        Constructor<ProxyEngine> proxyEngine = ProxyEngine.class.getDeclaredConstructor();
        proxyEngine.setAccessible(true);
        set(ProxyEngine.class, "ourInstance", proxyEngine.newInstance());
    }

    /** The reports the IDC stand-in kept for path "report" or "collect". */
    static JsonArray received(StubServer server, String path) {
        // Asks the stub's /idc/received endpoint for that path and parses the body as a JSON
        // array.
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl() + "/idc/received?path=" + path).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonArray();
        } catch (IOException e) {
            // Rethrown unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** The number of statistics.db rows in that reported state. */
    static int rows(String state) {
        // Compares the reported column with state, such as EventDatabaseHelper.VALUE_UNREPORTED.
        return count("reported = ?", state);
    }

    private static int count(String where, String arg) {
        // Opens a separate helper for each query and closes it in finally.
        EventDatabaseHelper helper = new EventDatabaseHelper(BaseApplication.getContext(), null);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select count(*) from EVENT_INFO where " + where, new String[]{arg})) {
            // count(*) always yields exactly one row, so moving to the first row and reading
            // column 0 is enough.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            helper.close();
        }
    }

    /** The number of statistics.db rows with one of those ids. */
    static int rows(List<String> ids) {
        // Runs one query per id and sums the results, so duplicate ids are counted again.
        int count = 0;
        for (String id : ids) {
            count += count("_id = ?", id);
        }
        return count;
    }

    /**
     * Passing null as the target works only for static fields.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

/*
 * Drives the FUC library use cases through UseCaseHandler against a StubServer on stubs/data. The
 * `run` helper registers a callback and waits for it, so each call returns only after success or
 * error. The paging test depends on its order of steps: it reads page 2, deletes one movie, then
 * reads page 1 again. The error test repoints fuc_url at paths that have no data.
 */
package com.belnelia.tvliveremote.pages.launcher.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetPrivateLibrayResponse;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The FUC library use cases against the server stand-in (data: stubs/data/fuc/libraries.json).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUseCasesTest {

    private static final String DEVICE = "neighbour-a@belnelia";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so the delete in one test does not shrink the library seen by
        // another.
        server = new StubServer(new File("stubs/data")).start();
        SPUtil.putString("fuc_url", server.baseUrl() + "/fuc");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the use case and returns {response, error} once its callback came. */
    private <Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> Object[] run(
            UseCase<Q, P> useCase, Q values) throws Exception {
        // Slot 0 holds the response and slot 1 the error. Slot 2 is a done flag, set by both
        // callbacks, so the wait ends on either outcome.
        final Object[] result = new Object[3];
        UseCaseHandler.getInstance().execute(useCase, values, new UseCaseDefaultCallback<P>() {
            @Override
            public void onSuccess(P response) {
                result[0] = response;
                result[2] = true;
            }

            @Override
            public void onError(Exception e) {
                result[1] = e;
                result[2] = true;
            }
        });
        Loopers.until(() -> result[2] != null);
        return result;
    }

    private GetPrivateLibrayResponse page(int page, int pageSize) throws Exception {
        GetPrivateLibrary.RequestValues values = new GetPrivateLibrary.RequestValues();
        values.setDeviceId(DEVICE);
        values.setPage(page);
        // The page size, under the setter's own name.
        values.setPageSiez(pageSize);
        return ((GetPrivateLibrary.ResponseValue) run(new GetPrivateLibrary(), values)[0]).getResponse();
    }

    @Test
    public void libraryIsPagedAndDeleteShrinksIt() throws Exception {
        // Three movies at a page size of 2 give a pageCount of 2, and page 2 holds only the third
        // movie, m1003.
        GetPrivateLibrayResponse second = page(2, 2);
        assertEquals(2, second.getPager().getPageCount());
        assertEquals(1, second.getResult().size());
        assertEquals("m1003", second.getResult().get(0).getMovieId());

        DeletePrivateLibrary.RequestValues delete = new DeletePrivateLibrary.RequestValues();
        delete.setDeviceId(DEVICE);
        delete.setMovieId("m1001");
        DeletePrivateLibrary.ResponseValue deleted =
                (DeletePrivateLibrary.ResponseValue) run(new DeletePrivateLibrary(), delete)[0];
        assertEquals(DeletePrivateLibrary.ResponseValue.SUCCESS, deleted.getResponse().getRet());

        // After m1001 is deleted, two movies remain. At a page size of 2 they fit on one page, so
        // pageCount drops to 1 and m1002 comes first.
        GetPrivateLibrayResponse first = page(1, 2);
        assertEquals(1, first.getPager().getPageCount());
        assertEquals("m1002", first.getResult().get(0).getMovieId());
        assertEquals("m1003", first.getResult().get(1).getMovieId());
    }

    @Test
    public void failingServerAndUnreadableBodyReachOnError() throws Exception {
        // No route answers under /none, so the 404 status reaches onError, and its text carries
        // the code.
        SPUtil.putString("fuc_url", server.baseUrl() + "/none");
        Object[] result = run(new GetNearbyLibrary(), new GetNearbyLibrary.RequestValues());
        assertNull(result[0]);
        assertTrue(String.valueOf(result[1]).contains("404"));

        // A 200 reply with an HTML body makes JSON parsing fail, and that failure reaches onError
        // as a JsonSyntaxException.
        server.route("/busy/", (s, r) -> new StubServer.Reply(200, "text/html", "<html>busy</html>".getBytes("UTF-8")));
        SPUtil.putString("fuc_url", server.baseUrl() + "/busy");
        result = run(new GetPrivateLibrary(), new GetPrivateLibrary.RequestValues());
        assertNull(result[0]);
        assertTrue(result[1] instanceof JsonSyntaxException);
    }
}

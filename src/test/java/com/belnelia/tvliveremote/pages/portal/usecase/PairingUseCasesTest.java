/*
 * Robolectric tests that run the pairing use cases through UseCaseHandler against a StubServer
 * serving files under stubs/data. setUp points the mes_url preference at that server, so every use
 * case in a test sends its requests there. The run helper runs a use case, waits for either
 * callback and returns what it received; boundDeviceIds builds on it to list the bound devices
 * before and after an unbind.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pairing use cases against the server stand-in (data: stubs/data/mes/pairing.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PairingUseCasesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test serves the files under stubs/data; it has to be running before the
        // URL below is stored.
        server = new StubServer(new File("stubs/data")).start();
        // The use cases read this preference for their base address, so it must be set before any
        // of them runs.
        SPUtil.putString("mes_url", server.baseUrl() + "/mes");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the use case and returns {response, error} once its callback came. */
    private <Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> Object[] run(
            UseCase<Q, P> useCase, Q values) throws Exception {
        // Slot 0 holds the response, slot 1 the error and slot 2 a done flag; the flag lets the
        // wait end even when the callback's value is null.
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
        // The callback runs on another thread, so the helper blocks here until one of the two
        // callbacks has set the flag.
        Loopers.until(() -> result[2] != null);
        return result;
    }

    private List<String> boundDeviceIds() throws Exception {
        // Slot 0 is cast directly because this helper is used only where the listing call is
        // expected to succeed.
        GetBindedDeviceList.ResponseValue response = (GetBindedDeviceList.ResponseValue)
                run(new GetBindedDeviceList(), new GetBindedDeviceList.RequestValues())[0];
        List<String> ids = new ArrayList<>();
        for (BindedDevcieInfo device : response.getDeviceListInfo().getDevices()) {
            ids.add(device.getId());
        }
        return ids;
    }

    @Test
    public void unbindRemovesTheDeviceAndOnlyOnce() throws Exception {
        List<String> before = boundDeviceIds();
        assertTrue(before.contains("phone-a1"));

        Object[] unbound = run(new UnBindDevice(), new UnBindDevice.RequestValues("u1001", "phone-a1"));
        assertTrue(unbound[0] instanceof UnBindDevice.ResponseValue);
        List<String> after = boundDeviceIds();
        assertEquals(before.size() - 1, after.size());
        assertTrue(!after.contains("phone-a1"));

        // Unbinding the same device again must reach onError and leave the response slot null.
        Object[] again = run(new UnBindDevice(), new UnBindDevice.RequestValues("u1001", "phone-a1"));
        assertNull(again[0]);
        assertTrue(again[1] instanceof Exception);
    }

    @Test
    public void failingServerReachesOnError() throws Exception {
        // A path the server has no data for makes the request fail, and the exception's text is
        // expected to carry the 404 status.
        SPUtil.putString("mes_url", server.baseUrl() + "/none");
        Object[] result = run(new GetLinkcode(), new GetLinkcode.RequestValues());
        assertNull(result[0]);
        assertTrue(String.valueOf(result[1]).contains("404"));
    }
}

/*
 * Robolectric tests of the HTTP use cases and of DESCoder against a local StubServer. The run
 * helper executes a use case through UseCaseHandler from a new worker thread, records the thread
 * the callback ran on and what it received, waits until a callback arrives, and asserts that it
 * came on the main thread. The tests cover GET parameters choosing the answer, POST parameters
 * going in the body, a 404 reaching onError, a file download written under the chosen name, and an
 * encrypt/decrypt round trip.
 */
package com.belnelia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.model.FileInput;
import com.belnelia.base.net.http.framework.usecase.HttpFileRequest;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.DESCoder;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseFrameworkTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls the use case from a worker thread and waits for its callback. */
    private <Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> Object[] run(
            final UseCase<Q, P> useCase, final Q values) throws Exception {
        // Slot 0 holds a success response and slot 1 an error, so a caller can tell which callback
        // ran; the other slot stays null.
        final Object[] result = new Object[2];
        // Doubles as the completion flag: it is non-null once either callback has run.
        final AtomicReference<Thread> callbackThread = new AtomicReference<>();
        // The use case is started from a worker thread rather than the test thread, so the
        // assertion below shows that UseCaseHandler delivers the callback on the main thread and
        // not on the caller's.
        new Thread(() -> UseCaseHandler.getInstance().execute(useCase, values, new UseCaseDefaultCallback<P>() {
            @Override
            public void onSuccess(P response) {
                callbackThread.set(Thread.currentThread());
                result[0] = response;
            }

            @Override
            public void onError(Exception e) {
                callbackThread.set(Thread.currentThread());
                result[1] = e;
            }
        })).start();
        // Waits until either callback has run.
        Loopers.until(() -> callbackThread.get() != null);
        assertEquals(Looper.getMainLooper().getThread(), callbackThread.get());
        return result;
    }

    @Test
    public void getParametersSelectTheAnswer() throws Exception {
        String url = server.baseUrl() + "/iepg/getPram";
        // "PramName=serverConfig" selects the config answer, which includes the iepg URL built on
        // the stub's base address.
        Object[] known = run(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url,
                Collections.singletonMap("PramName", "serverConfig")));
        assertTrue(known[0].toString().contains("\"pramValue\":\"" + server.baseUrl() + "/iepg\""));
        Object[] unknown = run(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url,
                Collections.singletonMap("PramName", "other")));
        // An unknown name gets an empty datas array, which shows the stub chooses its answer by
        // the parameter.
        assertEquals("{\"datas\":[]}", unknown[0].toString());
    }

    @Test
    public void postSendsParametersInTheBody() throws Exception {
        Object[] result = run(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.POST,
                server.baseUrl() + "/iepg/getPram", Collections.singletonMap("PramName", "serverConfig")));
        assertTrue(result[0].toString().contains("EPG_URL"));
        // The logged request has no query string, so the parameter travelled in the POST body
        // rather than the URL.
        assertEquals("POST /iepg/getPram", server.requests().get(0));
    }

    @Test
    public void failingStatusReachesOnError() throws Exception {
        // The parameter map may be null for a GET.
        Object[] result = run(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, server.baseUrl() + "/nothing", null));
        assertNull(result[0]);
        // The failing status code appears in the error's text.
        assertTrue(String.valueOf(result[1]).contains("404"));
    }

    @Test
    public void fileRequestWritesTheFile() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        // The target folder and the file name come from FileInput; the name differs from the
        // source file, so the test shows where the name is taken from.
        Object[] result = run(new HttpFileRequest(), new HttpFileRequest.RequestValues(HttpMethod.GET,
                server.baseUrl() + "/files/ad.png", null, new FileInput(dir.getPath(), "ad.png_bak")));
        File file = ((HttpFileRequest.ResponseValue) result[0]).getFile();
        assertEquals(new File(dir, "ad.png_bak"), file);
        // Compares the saved file byte for byte with the stub's source file.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/data/files/ad.png").toPath()),
                Files.readAllBytes(file.toPath())));
    }

    @Test
    public void desCoderRoundTrip() {
        // Non-ASCII text mixed with digits and a space, so the round trip must keep multibyte
        // characters intact.
        String title = "新闻联播 2018";
        String encoded = DESCoder.getInstance().ebotongEncrypto(title);
        // The encoded text must differ from the input, so the test cannot pass if the input is
        // returned unchanged.
        assertNotEquals(title, encoded);
        assertEquals(title, DESCoder.getInstance().ebotongDecrypto(encoded));
    }
}

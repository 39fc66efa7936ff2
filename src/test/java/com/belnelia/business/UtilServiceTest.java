/*
 * Robolectric test that binds UtilService through its AIDL stub, points the ums and ynm settings
 * at a local StubServer, and calls each upload method of IUtilInterface. The received helper asks
 * the stub what it has collected under a prefix. The test polls until both callbacks have
 * answered, five ynm entries have arrived and a ums deviceLog is present, then checks each entry's
 * path and JSON.
 */
package com.belnelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UtilServiceTest {

    private StubServer server;

    private IUtilInterface util;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data")).start();
        // Set before any call so that the uploads go to the stub.
        SPUtil.putString("ums_url", server.baseUrl() + "/ums");
        SPUtil.putString("ynm_url", server.baseUrl() + "/ynm");
        // The calls go through the AIDL interface built from the service's binder, the same way a
        // client would make them.
        util = IUtilInterface.Stub.asInterface(Robolectric.buildService(UtilService.class).create().get()
                .onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the agent server has received so far. */
    private String received(String prefix) {
        // The "\\A" delimiter makes Scanner return the whole stream as one token. Any failure,
        // including an empty answer on which next throws, gives "", so polling simply continues.
        try (InputStream in = new URL(server.baseUrl() + prefix + "received").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void agentUploadsReachTheServer() throws Exception {
        File log = File.createTempFile("device", ".zip");
        // "log lines" is 9 UTF-8 bytes, which is the fileSize expected in the logInfo entry.
        Files.write(log.toPath(), "log lines".getBytes(StandardCharsets.UTF_8));
        String device = "{\"serialNumber\":\"SN1\",\"model\":\"Box\"}";
        // Slot 0 takes the area answer and slot 1 the box-info answer. The error callbacks also
        // fill their slot, so a failure ends the wait and shows up in the assertion message.
        final String[] answers = new String[2];
        util.getAreaInfo(new UtilCallback() {
            @Override
            public void onSuccess(String result) {
                answers[0] = result;
            }

            @Override
            public void onError(String error, String name) {
                answers[0] = "error " + error;
            }
        });
        util.postBoxInfo(device, new UtilCallback() {
            @Override
            public void onSuccess(String result) {
                answers[1] = result;
            }

            @Override
            public void onError(String error, String name) {
                answers[1] = "error " + error;
            }
        });
        // The device log with mId "m42" goes to ums, not ynm.
        util.postDeviceLog(device, "m42", log.getPath());
        util.postPeriodic("{\"serialNumber\":\"SN1\"}");
        // Only two fields are sent; the expected entry also has playerType, rate and lagType set
        // to 0.
        util.postLagInfo("{\"lagLength\":\"3\",\"playUrl\":\"http://x/1.m3u8\"}");
        util.postLogInfo("{\"logType\":\"crash\"}", log.getPath());
        util.postServiceAlarmInfo("{\"alarmCode\":\"3001\",\"alarmLevel\":\"1\"}");
        // Splitting on "\"path\"" yields 6 pieces for 5 entries: boxInfo, heartbeat, lagInfo,
        // logInfo and serviceAlarm.
        Loopers.until(() -> answers[0] != null && answers[1] != null
                && received("/ynm/").split("\"path\"").length == 6 && received("/ums/").contains("deviceLog"));

        // The area answer must carry the stub's city_id.
        assertTrue(answers[0], answers[0].contains("\"city_id\":\"110100\""));
        assertEquals("{\"ret\":\"0\"}", answers[1]);
        String ynm = received("/ynm/");
        assertTrue(ynm, ynm.contains("{\"path\":\"boxInfo\",\"json\":{\"serialNumber\":\"SN1\",\"model\":\"Box\"}}"));
        assertTrue(ynm, ynm.contains("{\"path\":\"heartbeat\",\"json\":{\"serialNumber\":\"SN1\"}}"));
        assertTrue(ynm, ynm.contains("{\"path\":\"lagInfo\",\"json\":{\"lagLength\":\"3\",\"playerType\":0,"
                + "\"playUrl\":\"http://x/1.m3u8\",\"rate\":0,\"lagType\":0}}"));
        assertTrue(ynm, ynm.contains("{\"path\":\"serviceAlarm\",\"json\":{\"alarmCode\":\"3001\",\"alarmLevel\":\"1\"}}"));
        // The logInfo entry names the uploaded file and its byte size, and carries the log JSON as
        // an escaped string in the data field, not as nested JSON.
        assertTrue(ynm, ynm.contains("\"path\":\"logInfo\",\"file\":\"" + log.getName()
                + "\",\"fileSize\":9,\"fields\":{\"data\":\"{\\\"logType\\\":\\\"crash\\\"}\"}"));
        String ums = received("/ums/");
        assertTrue(ums, ums.contains("\"path\":\"deviceLog\""));
        assertTrue(ums, ums.contains("\"mId\":\"m42\""));
    }
}

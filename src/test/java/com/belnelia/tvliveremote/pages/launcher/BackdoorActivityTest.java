/*
 * Checks BackdoorActivity against a StubServer, with the app's requests going through a created
 * UtilService. The text field starts with the stored iepg_url, and the button finishes the screen,
 * after which the server's other addresses are stored. An empty field is refused with a toast and
 * the screen stays open.
 */
package com.belnelia.tvliveremote.pages.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.belnelia.base.util.SPUtil;
import com.belnelia.business.UtilService;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.TVLiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The backdoor switches the iEPG server; the addresses it announces are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackdoorActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new java.io.File("stubs/data")).start();
        // The app asks through the bound UtilService, as TVLiveService has it bound.
        TVLiveService.iUtilInterface = Robolectric.buildService(UtilService.class).create().get().iUtilInterface;
    }

    @After
    public void tearDown() {
        // The interface is static, so it is cleared to keep this binder away from the tests that
        // follow.
        TVLiveService.iUtilInterface = null;
        server.stop();
    }

    @Test
    public void applyingAnAddressStoresTheServersAddresses() throws Exception {
        String iepg = server.baseUrl() + "/iepg";
        SPUtil.putString("iepg_url", iepg);
        // The field is read at setup, so iepg_url must be stored before the activity is built.
        BackdoorActivity backdoor = Robolectric.setupActivity(BackdoorActivity.class);
        EditText field = backdoor.findViewById(R.id.edit_text);
        assertEquals(iepg, field.getText().toString());

        backdoor.findViewById(R.id.button).performClick();

        assertTrue(backdoor.isFinishing());
        // The addresses are stored asynchronously, so the test waits for fuc_url before it reads
        // depg_url.
        Loopers.until(() -> (server.baseUrl() + "/fuc").equals(SPUtil.getString("fuc_url", "")));
        assertEquals(server.baseUrl() + "/depg", SPUtil.getString("depg_url", ""));
    }

    @Test
    public void presetFillsTheFieldAndEmptyInputIsRefused() {
        BackdoorActivity backdoor = Robolectric.setupActivity(BackdoorActivity.class);
        EditText field = backdoor.findViewById(R.id.edit_text);
        RadioButton preset = backdoor.findViewById(R.id.rb_iepg_service);
        // Clicking a preset copies the radio button's own text into the field.
        preset.performClick();
        assertEquals(preset.getText().toString(), field.getText().toString());

        field.setText("");
        backdoor.findViewById(R.id.button).performClick();

        // With an empty field the screen stays open and only the toast answers.
        assertFalse(backdoor.isFinishing());
        assertEquals("您的输入为空", ShadowToast.getTextOfLatestToast());
    }
}

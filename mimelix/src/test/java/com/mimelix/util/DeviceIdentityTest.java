/*
 * Checks four things: the device id exists only after the agreement; it survives a fresh app
 * through external storage; it signs the device JSON and registers the device with the test
 * server; and Api calls fail softly without an id or without a server.
 */
package com.mimelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.mimelix.plugin.AppTestBase;

import org.junit.Test;

/** The device id, the signed device JSON and registration. */
public class DeviceIdentityTest extends AppTestBase {

    @Test
    public void idIsMadeOnceAfterAgreementKeptAndRegistered() throws Exception {
        settings().setBoolean("protocol", true);
        String id = new DevIdUtil(app()).getUniqueID(app());
        assertFalse(id.isEmpty());
        assertEquals(id, ExternalStorageUtils.getDevId());

        freshApp();  // the in-memory id is gone; the kept one is reused
        assertEquals(id, new DevIdUtil(app()).getUniqueID(app()));

        JsonObject device = settings().getDevice(1700000000L);
        // The sign is the md5 of the salt, the id and the timestamp joined by &, so for 1700000000
        // the input ends in &1700000000.
        assertEquals(SharedPreferenceUtil.md5("YOUR_SIGN_SALT&" + id + "&1700000000"), device.get("sign").getAsString());
        // getToken registers the device, after which the server must hold this id under the did
        // saved locally.
        assertTrue(new Api(app()).getToken(false));
        String did = settings().getDidLocal();
        assertEquals(id, serverDevice(did).get("devId").getAsString());
        assertEquals(did, settings().getDid());
    }

    @Test
    public void noIdBeforeAgreementAndServerRefusesEmptyId() {
        assertEquals("", new DevIdUtil(app()).getUniqueID(app()));
        Api api = new Api(app());
        assertFalse(api.getToken(true));
        assertEquals("设备ID为空", api.err_msg);
        assertEquals("", settings().getDidLocal());
    }

    @Test
    public void unreachableServerGivesFalseAndMessage() throws Exception {
        register();
        // With the server unreachable, the calls return false or an empty string and leave a
        // network error message in err_msg.
        withServerDown(() -> {
            Api api = new Api(app());
            assertFalse(api.getRulesRemote());
            assertTrue(api.err_msg.startsWith("网络连接失败"));
            assertEquals("", api.syncServertime());
            assertEquals("", api.getPolicyissue(settings().getDid()));
        });
    }
}

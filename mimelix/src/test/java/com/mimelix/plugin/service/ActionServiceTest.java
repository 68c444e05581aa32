/*
 * Runs ActionService actions one at a time against the stub server and checks both local
 * preferences and the server's record of the device. Each test first registers or binds through
 * the base class, so the service has a did to send. Covered: rule fetch, unbind-and-undo, time
 * sync, install and uninstall reports, and the push alias.
 */
package com.mimelix.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.mimelix.plugin.ui.UIActivity;
import com.mimelix.util.Api;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** ActionService's actions, run through the stub server. */
public class ActionServiceTest extends AppTestBase {

    /**
     * Calls onHandleIntent directly on the created service, so the action runs synchronously on
     * the test thread and finishes before the asserts.
     */
    private static void run(int action, String app) {
        Intent intent = new Intent(app(), ActionService.class).putExtra("action", action).putExtra("app", app);
        Robolectric.buildService(ActionService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void ruleIsFetchedStoredAndAcknowledged() throws Exception {
        String did = bind();
        JsonObject rules = new JsonObject();
        rules.addProperty("did", did);
        rules.add("rules", JsonParser.parseString("[{\"act\":\"whitelist\",\"begin\":\"8:00\",\"end\":\"9:30\"}]"));
        // The server's rule has act whitelist with begin and end times; the test expects it stored
        // and ruleStatus set to 1 on the server.
        parent("rules", rules);

        run(ActionService.jpush_bksh_rule, null);

        assertEquals("whitelist", settings().getRules().getAsJsonArray("rules").get(0).getAsJsonObject().get("act").getAsString());
        assertTrue(settings().getLong(SharedPreferenceUtil.RULES_LASTTIME) > 0);
        assertEquals(1, serverDevice(did).get("ruleStatus").getAsInt());
    }

    @Test
    public void unbindAndUndoClearsBindingReportsAndReleasesDevice() throws Exception {
        String did = bind();
        setDeviceOwner();
        // The device is locked first so the unbind can be seen to lift the factory-reset
        // restriction.
        DeviceOwnerManager.getInstance().lockDevice(app(), true);
        UserManager um = (UserManager) app().getSystemService(Context.USER_SERVICE);
        assertTrue(um.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));

        run(ActionService.jpush_bksh_unbindandundo, null);

        assertFalse(settings().isBind());
        assertEquals("", settings().getString(SharedPreferenceUtil.CHILDNAME));
        JsonObject device = serverDevice(did);
        // After unbinding, the server holds bindStatus 2 and no fid for the device.
        assertEquals(2, device.get("bindStatus").getAsInt());
        assertFalse(device.has("fid"));
        assertFalse(um.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> UIActivity.REFRESH_UI.equals(i.getAction())));
    }

    @Test
    public void timeSyncChecksDeviceClockAgainstServer() throws Exception {
        register();
        setDeviceOwner();

        run(ActionService.sync_system_time, null);

        assertTrue(settings().getTimeSync());
        UserManager um = (UserManager) app().getSystemService(Context.USER_SERVICE);
        // A successful sync leaves date and time configuration locked.
        assertTrue(um.hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME));
    }

    @Test
    public void installAndUninstallAreReported() throws Exception {
        String did = register();
        // The full app list is uploaded before the game is installed, so the game can only appear
        // in apps through the install report.
        new Api(app()).getAllApps();
        installApp("com.example.game", "Game");

        run(ActionService.app_install, "com.example.game");

        JsonObject device = serverDevice(did);
        JsonArray events = device.getAsJsonArray("events");
        // The first report adds an add event and then an entry with its label and app name, so the
        // uninstall's labelled entry lands at index 3.
        assertEquals("add", events.get(0).getAsJsonObject().get("event").getAsString());
        assertEquals("安装", events.get(1).getAsJsonObject().get("act").getAsString());
        assertEquals("Game", events.get(1).getAsJsonObject().get("appName").getAsString());
        assertTrue(device.get("apps").toString().contains("com.example.game"));

        run(ActionService.app_uninstall, "com.example.game");

        device = serverDevice(did);
        assertEquals("卸载", device.getAsJsonArray("events").get(3).getAsJsonObject().get("act").getAsString());
        assertFalse(device.get("apps").toString().contains("com.example.game"));
    }

    @Test
    public void aliasIsSetToDidAndItsResultStored() {
        String did = register();

        run(ActionService.set_jpush_alias, null);
        // The alias result is delivered on the main looper, so it is idled before the stored alias
        // is read.
        ShadowLooper.idleMainLooper();

        assertEquals(did, settings().getJpushAlias());
    }
}

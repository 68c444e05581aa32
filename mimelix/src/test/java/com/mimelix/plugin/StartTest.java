/*
 * Checks the two launch paths of MainActivity. Without overlay permission it finishes and hands
 * off to UIActivity, starts the alias and time-sync services, and stores the filtered system apps,
 * the fetched config and the rules. With overlay permission and device ownership it starts no
 * activity, shows the float button instead and applies a factory-reset restriction in the
 * background.
 */
package com.mimelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.plugin.ui.MainActivity;
import com.mimelix.plugin.ui.UIActivity;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

/** The plug-in started from its launcher activity. */
public class StartTest extends AppTestBase {

    @Test
    public void startRegistersFetchesAndOpensMainScreen() throws Exception {
        settings().setBoolean("protocol", true);
        installApp("com.android.settings", "设置");
        JsonObject config = new JsonObject();
        JsonArray list = new JsonArray();
        list.add("lock_interval");
        config.add("list", list);
        // The parent config lists lock_interval, which the test later expects to find in the
        // stored CNFLIST.
        parent("config", config);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(UIActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent alias = shadowOf(activity).getNextStartedService();
        assertEquals(ActionService.set_jpush_alias, alias.getIntExtra("action", 0));
        // Service starts are read in order, so the alias request must have been queued before time
        // sync.
        assertEquals(ActionService.sync_system_time, shadowOf(activity).getNextStartedService().getIntExtra("action", 0));
        assertTrue(settings().getString("filtersysapps").contains("com.android.settings"));

        // Rules arrive asynchronously, so the test polls until their timestamp is written before
        // checking the other stored values.
        waitFor(() -> settings().getLong(SharedPreferenceUtil.RULES_LASTTIME) > 0);
        assertFalse(settings().getDidLocal().isEmpty());
        assertTrue(settings().getString(SharedPreferenceUtil.CNFLIST).contains("lock_interval"));
        assertEquals("{\"rules\":[]}", settings().getRules().toString());
    }

    @Test
    public void startShowsFloatButtonWithOverlayPermissionAndDeviceOwner() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        setDeviceOwner();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A null next activity shows that this path stays on MainActivity instead of handing off
        // to UIActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, MainActivity.getFollowTouchView(activity, false).getVisibility());
        UserManager users = (UserManager) app().getSystemService(Context.USER_SERVICE);
        // Polled because the restriction is applied after setup returns.
        waitFor(() -> users.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET));
    }
}

/*
 * Drives the lock screen and the blank screen under Robolectric, and checks the screen state kept
 * by BackgroundService. lock() stores one fixed rule set, calls Engine.lockScreen and builds the
 * activity from the intent that call started, so every lock test sees the same labels. The
 * screen-state test builds the service itself, and it checks Engine.isScreenOn only while that
 * service exists.
 */
package com.mimelix.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Engine;
import com.mimelix.plugin.service.BackgroundService;
import com.mimelix.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The lock screen, the blank screen and the screen state. */
public class LockScreenTest extends AppTestBase {

    private static LockScreenActivity lock() {
        // Each rule gives a known label. The blank rule with not:1 gives the usable window 07:00 -
        // 21:30, and the whitelist rule gives the study window 08:00 - 09:30. Duration 5400 s is
        // 90 minutes, which is shown as 01小时30分钟.
        settings().setRules(JsonParser.parseString("{\"rules\":[{\"act\":\"blank\",\"not\":1,\"begin\":\"7:00\",\"end\":\"21:30\"},"
                + "{\"act\":\"whitelist\",\"begin\":\"8:00\",\"end\":\"9:30\"},{\"act\":\"all\",\"duration\":5400}]}").getAsJsonObject());
        Engine.lockScreen(app(), true);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The activity is started from the application context, which has no task of its own, so
        // the intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lockScreenShowsRulesSwallowsBackAndClosesOnUnlock() {
        LockScreenActivity activity = lock();

        assertEquals(TimeUtil.getCurrentTimeWeekString(), text(activity, R.id.current_time_tv));
        assertEquals("学习时间: 08:00 - 09:30", text(activity, R.id.study_time_tv));
        assertEquals("娱乐时间: 01小时30分钟", text(activity, R.id.play_time_tv));
        assertEquals("可用时间: 07:00 - 21:30", text(activity, R.id.forbidden_time_tv));
        assertEquals(BackgroundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // A true return from onKeyDown means the back key is consumed, so back cannot dismiss the
        // lock.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        Engine.lockScreen(app(), false);
        // The main looper is idled so that any posted unlock work runs before finishing is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usableTimeTapSwitchesToBlankModeFloatButton() {
        LockScreenActivity activity = lock();

        activity.findViewById(R.id.forbidden_time_tv).performClick();

        assertTrue(activity.isFinishing());
        // The stored default is read as true, so false here proves the tap wrote the setting.
        assertFalse(settings().getBoolean("lockscreen_activity", true));
        assertEquals(View.VISIBLE, MainActivity.getFollowTouchView(app(), true).getVisibility());
    }

    @Test
    public void screenStateFollowsBroadcastsWhileServiceRuns() {
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(Engine.isScreenOn);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(Engine.isScreenOn);

        // Once the service is destroyed, a screen-off broadcast no longer changes
        // Engine.isScreenOn, so it keeps the true value set by user-present above.
        service.destroy();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(Engine.isScreenOn);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blankScreenShowsImageFromFilesImg() throws Exception {
        // The blank screen is expected to load files/img/rest.png from internal storage. A 4x4
        // bitmap is enough, because only a non-null drawable is checked.
        File dir = new File(app().getFilesDir(), "img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rest.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BlankActivity activity = Robolectric.buildActivity(BlankActivity.class).setup().get();

        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
    }
}

/*
 * Drives the float-window views through Robolectric's window manager, whose list of added views
 * stands for what is on screen. The follow-touch button opens UIActivity on a tap unless built in
 * blank mode, moves instead of opening when dragged, and removes itself on hide. The reveal bar
 * widens once its animation runs. Overlay permission is checked and requested through system
 * settings.
 */
package com.mimelix.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.SizeUtils;
import com.mimelix.plugin.AppTestBase;
import com.sun.floatwindow.FloatWindowService;
import com.sun.floatwindow.R;
import com.sun.floatwindow.basefloat.AnimRevealFloatView;
import com.sun.floatwindow.basefloat.FloatWindowParamManager;
import com.sun.floatwindow.basefloat.FollowTouchView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The float window. */
public class FloatWindowTest extends AppTestBase {

    private static List<View> windows() {
        // The shadow keeps added views in order, so index 0 is the first window shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        // Events use downTime 0 and no meta state; only the action and coordinates matter to these
        // views.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void followTouchViewOpensMainScreenOnTapAndMovesOnDrag() {
        FollowTouchView floatButton = MainActivity.getFollowTouchView(app(), false);
        floatButton.show();
        View label = windows().get(0);

        touch(label, MotionEvent.ACTION_DOWN, 10, 10);
        touch(label, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(UIActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        touch(label, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 100 by 50 pixels from the down point moves the window by the same amounts, to x
        // 100 and y 50, and the drag does not count as a tap.
        touch(label, MotionEvent.ACTION_MOVE, 110, 60);
        touch(label, MotionEvent.ACTION_UP, 110, 60);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) label.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(50, params.y);
        assertNull(shadowOf(app()).getNextStartedActivity());

        floatButton.hide();
        assertTrue(windows().isEmpty());
        assertEquals(View.GONE, floatButton.getVisibility());
    }

    @Test
    public void blankModeTapDoesNothing() {
        FollowTouchView floatButton = MainActivity.getFollowTouchView(app(), true);
        floatButton.show();
        View label = windows().get(0);

        touch(label, MotionEvent.ACTION_DOWN, 10, 10);
        touch(label, MotionEvent.ACTION_UP, 10, 10);

        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void revealBarWidensTo120dp() {
        new AnimRevealFloatView(app()).show();
        // Two seconds of main-looper time let the widening animation finish before the width is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View bar = windows().get(0).findViewById(R.id.lLRoot);
        assertEquals(SizeUtils.dp2px(120), bar.getLayoutParams().width);
    }

    @Test
    public void overlayPermissionIsCheckedAndRequested() {
        // Overlay permission starts off in Robolectric; requesting it opens the system's
        // manage-overlay settings screen.
        assertFalse(FloatWindowParamManager.checkPermission(app()));
        FloatWindowService.requestPermission(app());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(FloatWindowParamManager.checkPermission(app()));
    }
}

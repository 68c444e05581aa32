/*
 * Sends real package broadcasts to the receiver the app registers and checks which of them become
 * ActionService starts carrying the package name. Fresh installs of unknown apps and removals that
 * drop app data are reported. Updates, already known apps and removals that keep data are not.
 */
package com.mimelix.plugin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;

/** Installs and removals reported to ActionService. */
public class PackageActionsReceiverTest extends AppTestBase {

    /** Broadcast as Android does, to the receiver that the app registers when it starts. */
    private static Intent started(String action, String pkg, String extra, boolean value) {
        // The package URI carries the name that the receiver reports as the app extra.
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(extra, value));
        // Dynamic receivers run on the main looper, so it is idled before reading what was
        // started.
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void newAppsAreReportedButNotUpdatesOrKnownApps() {
        Intent install = started(Intent.ACTION_PACKAGE_ADDED, "com.example.game", Intent.EXTRA_REPLACING, false);
        assertEquals(ActionService.app_install, install.getIntExtra("action", 0));
        assertEquals("com.example.game", install.getStringExtra("app"));

        assertNull(started(Intent.ACTION_PACKAGE_ADDED, "com.example.game", Intent.EXTRA_REPLACING, true));
        // Putting the package in ALLLIST marks it as already known, so its install is ignored.
        settings().setStringSet(SharedPreferenceUtil.ALLLIST, new HashSet<>(Collections.singleton("com.example.known")));
        assertNull(started(Intent.ACTION_PACKAGE_ADDED, "com.example.known", Intent.EXTRA_REPLACING, false));
    }

    @Test
    public void removalsAreReportedOnlyWithTheirData() {
        Intent uninstall = started(Intent.ACTION_PACKAGE_REMOVED, "com.example.game", Intent.EXTRA_DATA_REMOVED, true);
        assertEquals(ActionService.app_uninstall, uninstall.getIntExtra("action", 0));
        assertEquals("com.example.game", uninstall.getStringExtra("app"));

        // Without EXTRA_DATA_REMOVED, as during an update, nothing is reported.
        assertNull(started(Intent.ACTION_PACKAGE_REMOVED, "com.example.game", Intent.EXTRA_DATA_REMOVED, false));
    }
}

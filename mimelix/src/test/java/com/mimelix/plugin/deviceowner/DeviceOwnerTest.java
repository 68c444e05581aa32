/*
 * Exercises DeviceOwnerManager and AppEnableUtil against Robolectric's DevicePolicyManager and
 * UserManager, with the DPMReceiver component as admin. Results are read back through the same
 * services. Every test except the last first makes the app device owner. The last shows that
 * without ownership every call is refused or leaves no policy behind. The helpers only read state,
 * so each assertion checks what the code under test actually applied.
 */
package com.mimelix.plugin.deviceowner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.mimelix.host.DPMReceiver;
import com.mimelix.plugin.AppTestBase;
import com.mimelix.util.AppEnableUtil;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Device-owner policies. */
public class DeviceOwnerTest extends AppTestBase {

    private static DevicePolicyManager dpm() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName admin() {
        return new ComponentName(app(), DPMReceiver.class);
    }

    private static boolean hidden(String pkg) {
        return dpm().isApplicationHidden(admin(), pkg);
    }

    private static boolean restricted(String restriction) {
        return ((UserManager) app().getSystemService(Context.USER_SERVICE)).hasUserRestriction(restriction);
    }

    @Test
    public void whitelistHidesOthersAndUnhideShowsAllButHideList() {
        setDeviceOwner();
        installApp("com.android.settings", "设置");
        installApp("com.example.game", "Game");
        installApp("com.example.reader", "Reader");
        installApp("com.example.video", "Video");
        installApp("com.android.camera2", "Camera");
        // System apps are filtered first; the assertions below expect settings and camera2 to stay
        // visible even though neither is on the white list.
        AppEnableUtil.filterWhiteSystem(app());

        // Reader is allowed and video is named in the last list; game and video end up hidden, and
        // both hidden packages are recorded in HIDELIST.
        AppEnableUtil.setWhiteList(app(), Collections.singletonList("com.example.reader"), null, Collections.singletonList("com.example.video"));

        assertTrue(hidden("com.example.game"));
        assertTrue(hidden("com.example.video"));
        assertFalse(hidden("com.example.reader"));
        assertFalse(hidden("com.android.settings"));
        assertFalse(hidden("com.android.camera2"));
        // The app's own package stays visible as well.
        assertFalse(hidden(app().getPackageName()));
        assertTrue(settings().getStringSet(SharedPreferenceUtil.HIDELIST).containsAll(Arrays.asList("com.example.game", "com.example.video")));

        // Unhiding everything except the given list restores game but keeps video hidden, and
        // HIDELIST shrinks to exactly that list.
        AppEnableUtil.unhideAllInstallAppsWithoutHideApps(app(), null, Collections.singletonList("com.example.video"));

        assertFalse(hidden("com.example.game"));
        assertTrue(hidden("com.example.video"));
        assertEquals(Collections.singleton("com.example.video"), settings().getStringSet(SharedPreferenceUtil.HIDELIST));
    }

    @Test
    public void uninstallBlockMovesToTheNewList() {
        setDeviceOwner();
        DeviceOwnerManager manager = DeviceOwnerManager.getInstance();
        List<String> first = Arrays.asList("com.example.game", "com.example.reader");

        manager.setUninstall(first, true);
        assertTrue(dpm().isUninstallBlocked(admin(), "com.example.game"));

        // Blocking a second list unblocks the first: the stored WHITELIST is replaced, not merged,
        // as the last assertion shows.
        manager.setUninstall(Collections.singletonList("com.example.video"), true);
        assertFalse(dpm().isUninstallBlocked(admin(), "com.example.game"));
        assertTrue(dpm().isUninstallBlocked(admin(), "com.example.video"));
        assertEquals(Collections.singleton("com.example.video"), settings().getStringSet(SharedPreferenceUtil.WHITELIST));
    }

    @Test
    public void lockDeviceSetsAndClearsRestrictions() {
        setDeviceOwner();
        DeviceOwnerManager manager = DeviceOwnerManager.getInstance();

        // One lock call sets several user restrictions at once; unlocking clears them again.
        manager.lockDevice(app(), true);
        assertTrue(restricted(UserManager.DISALLOW_ADD_USER));
        assertTrue(restricted(UserManager.DISALLOW_FACTORY_RESET));
        assertTrue(restricted(UserManager.DISALLOW_CONFIG_DATE_TIME));

        manager.lockDevice(app(), false);
        assertFalse(restricted(UserManager.DISALLOW_ADD_USER));
        assertFalse(restricted(UserManager.DISALLOW_FACTORY_RESET));
    }

    @Test
    public void cameraLockTaskAndProbes() {
        setDeviceOwner();
        DeviceOwnerManager manager = DeviceOwnerManager.getInstance();

        manager.disAllowCamera(true);
        assertTrue(manager.getCameraDisable());
        // setLockTaskPackages returns true on success, and the package array then reads back
        // unchanged from DevicePolicyManager.
        assertTrue(manager.setLockTaskPackages(new String[]{"com.example.reader"}));
        assertArrayEquals(new String[]{"com.example.reader"}, dpm().getLockTaskPackages(admin()));

        // testMethods returns its probes in a fixed order, the first two named after restrictions.
        // Running them leaves the camera enabled again, even though it was disabled above.
        List<DoMethod> probes = manager.testMethods();
        assertEquals("no_install_apps", probes.get(0).getMethodName());
        assertEquals("no_uninstall_apps", probes.get(1).getMethodName());
        assertTrue(probes.get(2).isAvailability());
        assertFalse(manager.getCameraDisable());
    }

    @Test
    public void notOwnerDoesNothing() {
        installApp("com.example.game", "Game");
        DeviceOwnerManager manager = DeviceOwnerManager.getInstance();

        // Without device ownership the boolean setters return false and the void ones change
        // nothing.
        assertFalse(manager.setApplicationHidden("com.example.game", true));
        assertFalse(manager.setLockTaskPackages(new String[]{"com.example.game"}));
        manager.disAllowCamera(true);
        manager.lockDevice(app(), true);

        // A null admin asks whether any admin disables the camera.
        assertFalse(dpm().getCameraDisabled(null));
        assertFalse(restricted(UserManager.DISALLOW_FACTORY_RESET));
    }
}

/*
 * JUnit base class run by AppTestRunner under Robolectric. Before each test it makes sure the stub
 * backend is running and clears the app's static singletons and screen-time statics, so nothing
 * from an earlier test's application carries over. The helpers build common starting states in
 * order: register creates a device and token, and bind registers and joins a family created
 * through the server's parent endpoints. setDeviceOwner and installApp prepare the shadowed system
 * services, and waitFor pumps the main looper while the app's own threads finish.
 */
package com.mimelix.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimelix.host.DPMReceiver;
import com.mimelix.plugin.api.Engine;
import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.mimelix.plugin.ui.LockScreenActivity;
import com.mimelix.plugin.ui.MainActivity;
import com.mimelix.util.Api;
import com.mimelix.util.DevIdUtil;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.backend.StubServer;

/**
 * Runs each test in a fresh app against the stub backend server, which is started once on the port
 * of the app's server_url setting.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    /** Held by the JVM, not by a class: each Robolectric sandbox loads its own copy of the classes. */
    private static final String SERVER = "stub.backend.server";

    @Before
    public void freshApp() throws Exception {
        // Only the first test in the JVM starts the server; later tests find the stored closer and
        // skip this.
        if (!System.getProperties().containsKey(SERVER)) {
            startServer();
        }
        // the app's singletons outlive Robolectric's per-test application
        setStatic(SharedPreferenceUtil.class, "settings", null);
        setStatic(DeviceOwnerManager.class, "deviceOwnerManager", null);
        setStatic(DevIdUtil.class, "deviceId", null);
        setStatic(MainActivity.class, "mFollowTouchView", null);
        // The LockScreenActivity and Engine statics return to their starting values: empty times,
        // a total of zero and the screen on.
        LockScreenActivity.studyTime = "";
        LockScreenActivity.blackTime = "";
        LockScreenActivity.allTime = 0;
        Engine.isScreenOn = true;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Fields are looked up by name, so renaming any field that freshApp clears makes every
        // test fail with NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void startServer() throws Exception {
        StubServer server = new StubServer(StubServer.DEFAULT_PORT);
        server.start();
        // The closer is stored as an AutoCloseable, a JDK type shared by every class loader, so a
        // test in another sandbox can still cast it and call it.
        System.getProperties().put(SERVER, (AutoCloseable) server::stop);
    }

    /** Runs the calls with the backend server stopped. */
    protected static void withServerDown(Runnable calls) throws Exception {
        ((AutoCloseable) System.getProperties().get(SERVER)).close();
        // The finally restarts the server on the default port even when a call throws, and that
        // start stores a new closer for the next withServerDown.
        try {
            calls.run();
        } finally {
            startServer();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferenceUtil settings() {
        return SharedPreferenceUtil.getInstance(app());
    }

    /** The user accepted the agreement and the device registered with the server. */
    protected static String register() {
        // The agreement flag is stored first. getToken(true) then registers even if a token is
        // cached, and the did is read back from local storage.
        settings().setBoolean("protocol", true);
        assertTrue(new Api(app()).getToken(true));
        return settings().getDidLocal();
    }

    /** A parent-side call to the stub server. */
    protected static JsonObject parent(String path, JsonObject body) throws Exception {
        // Parent endpoints sit under parent/ on the app's own base URL and are called through a
        // plain OkHttp client, with no token header.
        Request request = new Request.Builder().url(app().getString(R.string.server_url) + "parent/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Expects an object reply; any other reply makes the test fail with an exception.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A family made on the parent side; its data holds fid, pid, sign and qrcode. */
    protected static JsonObject newFamily(String child, String family) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("childName", child);
        body.addProperty("familyName", family);
        // Only data is returned, so a reply without data gives null, and the caller's next member
        // lookup throws.
        return parent("family", body).getAsJsonObject("data");
    }

    /** The server's record of a device: bind and rule status, apps, events. */
    protected static JsonObject serverDevice(String did) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("did", did);
        return parent("device", body).getAsJsonObject("data");
    }

    /** Registered and bound to a new family. */
    protected static String bind() throws Exception {
        String did = register();
        JsonObject family = newFamily("小明", "幸福之家");
        // Binds with the fid, pid and sign the parent side just returned, and fails the test if
        // the server refuses.
        assertTrue(new Api(app()).bindFamily(family.get("fid").getAsString(), family.get("pid").getAsString(),
                family.get("sign").getAsString()));
        return did;
    }

    protected static void setDeviceOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), DPMReceiver.class);
        // The shadow marks DPMReceiver as an active admin and as device owner without any
        // provisioning, which is what the app's DevicePolicyManager checks then see.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    /** An installed app with a launcher activity. */
    protected static void installApp(String pkg, String label) {
        // Registers the app twice: once as an installed package, so package lookups find it, and
        // once as a launcher ResolveInfo, so MAIN and LAUNCHER queries list it. The label is set
        // on the application, resolve and activity info so every label lookup returns it.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pkg;
        resolveInfo.activityInfo.name = pkg + ".Main";
        resolveInfo.activityInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo.applicationInfo = appInfo;
        // The resolve info is tied to this exact intent, so a query sees it only with the same
        // action and category.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    /** Runs the main looper until the condition holds, for work done on the app's own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds ahead and is checked before each 20 ms sleep; a condition
        // that is already true returns without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling runs main-thread work that is already queued, such as callbacks the app's
            // background threads posted back.
            ShadowLooper.idleMainLooper();
        }
    }
}

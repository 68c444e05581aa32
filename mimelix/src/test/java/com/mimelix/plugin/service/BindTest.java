/*
 * Binds the device by passing scanned codes straight to ScanActivity.onScanResult, without the
 * camera. A code with the family's ids binds through the stub server, stores names and rules,
 * uploads installed apps and finishes with RESULT_OK. A code lacking an id is rejected locally
 * with a toast, and one the server refuses shows the server's message.
 */
package com.mimelix.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.ui.ScanActivity;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Binding by a scanned QR code. */
public class BindTest extends AppTestBase {

    private static ScanActivity scan(String code) {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Only the text and QR format of the Result are filled in; the raw bytes and points are
        // null.
        activity.onScanResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        return activity;
    }

    @Test
    public void goodCodeBindsFetchesRulesAndReports() throws Exception {
        String did = register();
        installApp("com.example.game", "Game");
        JsonObject family = newFamily("小明", "幸福之家");

        ScanActivity activity = scan(family.get("qrcode").getAsString());

        // Binding runs in the background, so the test waits for the activity to finish.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(settings().isBind());
        assertEquals("小明", settings().getString(SharedPreferenceUtil.CHILDNAME));
        assertEquals("幸福之家", settings().getString(SharedPreferenceUtil.FAMILYNAME));
        assertTrue(settings().getLong(SharedPreferenceUtil.RULES_LASTTIME) > 0);
        JsonObject device = serverDevice(did);
        assertEquals(family.get("fid"), device.get("fid"));
        assertEquals(1, device.get("bindStatus").getAsInt());
        assertTrue(device.get("apps").toString().contains("com.example.game"));
        // A successful bind also queues setting the push alias.
        assertEquals(ActionService.set_jpush_alias, shadowOf(activity).getNextStartedService().getIntExtra("action", 0));
    }

    @Test
    public void codeWithoutFamilyIdsIsRejected() {
        // A code with only fid is rejected before any request, with a toast, and the activity
        // stays open.
        ScanActivity activity = scan("http://127.0.0.1:8123/bind?fid=F1");

        assertEquals("请检查二维码是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A truncated escape in fid also fails the check, adding a second toast.
        ScanActivity truncated = scan("http://127.0.0.1:8123/bind?fid=F1%2&pid=P1");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(truncated.isFinishing());
    }

    @Test
    public void refusedBindToastsServerMessage() throws Exception {
        register();

        ScanActivity activity = scan("http://127.0.0.1:8123/bind?fid=F9&pid=P9&sign=x");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's reason is appended on a new line after the fixed failure text.
        assertEquals("绑定失败,请重新扫描\n家庭不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(settings().isBind());
    }
}

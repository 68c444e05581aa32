/*
 * Covers the main screen: the agreement dialog on first start, the permission dialog and its
 * snooze, the status panel refreshed by the REFRESH_UI broadcast, hidden tap counters and the way
 * into the settings pages. State is set through the base class's settings() before the activity is
 * built, because the tests rely on it being read at start. Setting protocol to true skips the
 * agreement dialog, and setting the permission-shown time to now keeps the permission dialog away.
 */
package com.mimelix.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.R;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its dialogs. */
public class UIActivityTest extends AppTestBase {

    private static UIActivity open() {
        return Robolectric.buildActivity(UIActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementLinksOpenPagesAndAgreeContinues() {
        UIActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.dialog_protocol_content);
        Spanned text = (Spanned) content.getText();
        // The two policy titles in the agreement text are clickable spans, in text order: the user
        // agreement first, then the children's privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《儿童隐私保护政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Clicking a span opens WebViewActivity with the page address in the targetUrl extra.
        links[1].onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.kidguard.example/permission.html", page.getStringExtra("targetUrl"));

        // Agreeing closes the dialog, stores protocol as true, requests INTERNET and then shows
        // the permission dialog.
        dialog.findViewById(R.id.dialog_protocol_agree).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(settings().getBoolean("protocol", false));
        assertEquals(Manifest.permission.INTERNET, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.activate_float_window));
    }

    @Test
    public void unagreeToastsTwiceThenCloses() {
        UIActivity activity = open();
        View unagree = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_protocol_unagree);

        // The first two refusals only show a toast; the third finishes the activity.
        unagree.performClick();
        unagree.performClick();
        assertEquals("您需要同意隐私政策，才能使用贝壳守护。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        unagree.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDialogOffersMissingOnesAndSnoozes() {
        settings().setBoolean("protocol", true);
        ActivityController<UIActivity> controller = Robolectric.buildActivity(UIActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this setup only the overlay entry is offered, and the usage stats and jide entries
        // are hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.activate_float_window).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.activate_usagestats).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.activate_jide).getVisibility());

        dialog.findViewById(R.id.activate_float_window).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Resuming while the overlay permission is still missing shows the dialog again.
        controller.pause().resume();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_close).performClick();
        // dialog_close records when the dialog was put off, here just now.
        assertTrue(System.currentTimeMillis() - settings().getTimeShowPermisson() < 60000);

        controller.pause().resume();
        // A resume right after closing the dialog does not show it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusShowsUnboundThenBoundAfterRefresh() throws Exception {
        settings().setBoolean("protocol", true);
        settings().setTimeShowPermisson(System.currentTimeMillis());
        UIActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals("状态： 未绑定", text(root, R.id.status));
        assertEquals("未激活", text(root, R.id.do_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.go_Scan).getVisibility());

        // After binding, the rule total of 7200 s shows as 2 hours. With 30 minutes used, 7200 -
        // 1800 = 5400 s remain, shown as 1小时30分钟.
        bind();
        settings().setCurrentRule(7200, "学习模式", "1859");
        setDeviceOwner();
        app().sendBroadcast(new Intent(UIActivity.REFRESH_UI));
        // The broadcast is delivered on the main looper, so the looper is idled before the labels
        // are read.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("状态： 已绑定", text(root, R.id.status));
        assertEquals("已激活", text(root, R.id.do_status));
        assertEquals("昵称: 小明 家庭: 幸福之家", text(root, R.id.family_name));
        assertEquals("学习模式", text(root, R.id.mode_text));
        assertEquals("已用30分钟", text(root, R.id.time_show));
        assertEquals("总共2小时", text(root, R.id.time_total));
        assertEquals("今日还剩1小时30分钟", text(root, R.id.time_remaining));
        assertEquals(View.GONE, root.findViewById(R.id.go_Scan_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.family_strategydeclare).getVisibility());
    }

    @Test
    public void modeTapShowsDebugInfoAndCopiesIt() throws Exception {
        String did = bind();
        settings().setBoolean("protocol", true);
        settings().setTimeShowPermisson(System.currentTimeMillis());
        settings().setRules(JsonParser.parseString("{\"rules\":[{\"act\":\"all\",\"duration\":3600}]}").getAsJsonObject());
        settings().setLong(SharedPreferenceUtil.RULES_LASTTIME, 1700000000L);
        UIActivity activity = open();

        // Tapping the mode text shows the debug info, and its positive button copies that info to
        // the clipboard.
        activity.findViewById(R.id.mode_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("did: " + did));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must hold the did, the family id, a day string taken from the
        // RULES_LASTTIME value set above, and must end with the stored rules JSON.
        assertTrue(copied.contains("did: " + did) && copied.contains("fid: F") && copied.contains("2023-11-15"));
        assertTrue(copied.endsWith(settings().getRules().toString()));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eightTapsOnVersionRemoveDeviceOwnerAndOnStatusSendApps() throws Exception {
        String did = register();
        settings().setTimeShowPermisson(System.currentTimeMillis());
        UIActivity activity = open();
        // Drains the services the activity started at launch, so the checks below see only
        // services started by taps.
        while (shadowOf(activity).getNextStartedService() != null) {
            // the start's own services
        }
        View version = activity.findViewById(R.id.version);
        // Seven taps on the version start nothing; the eighth starts ActionService with the
        // remove_do action.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        assertEquals(null, shadowOf(activity).getNextStartedService());
        version.performClick();
        assertEquals(ActionService.remove_do, shadowOf(activity).getNextStartedService().getIntExtra("action", 0));

        // Eight taps on the status label upload the installed apps, so the test waits until the
        // server's apps array lists this package.
        for (int i = 0; i < 8; i++) {
            activity.findViewById(R.id.status).performClick();
        }
        waitFor(() -> serverDevice(did).getAsJsonArray("apps").toString().contains("com.mimelix.plugin"));
    }

    @Test
    public void settingsEntriesOpenPages() {
        UIActivity activity = open();
        activity.findViewById(R.id.go_setting).performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        // The settings intent builds SettingActivity, whose user agreement entry leads to a
        // WebViewActivity with the matching title and loaded page.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();

        setting.findViewById(R.id.setting_user_agreement).performClick();
        Intent page = shadowOf(setting).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        assertEquals("用户协议", text(web.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("https://www.kidguard.example/user.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}

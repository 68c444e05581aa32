/*
 * Feeds push messages straight into PushMessageReceiver and checks the effects Robolectric
 * records: started services, broadcasts, stored preferences and toasts. Custom messages are either
 * known commands, which become ActionService starts, or device-name updates, and every one is also
 * rebroadcast as REFRESH_PUSH. Alias results either store the alias or schedule a retry.
 */
package com.mimelix.plugin.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.plugin.service.ToastService;
import com.mimelix.plugin.ui.UIActivity;
import com.mimelix.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/** Push commands, notifications and alias results. */
public class PushMessageReceiverTest extends AppTestBase {

    private final PushMessageReceiver receiver = new PushMessageReceiver();

    /**
     * Wraps the text in a CustomMessage and delivers it synchronously to the shared receiver.
     */
    private void push(String text) {
        CustomMessage message = new CustomMessage();
        message.message = text;
        receiver.onMessage(app(), message);
    }

    private static long broadcasts(String action) {
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void commandsReachActionServiceAndEveryMessageIsRebroadcast() {
        // Matching ignores case: the second command is upper case yet maps to its action.
        String[] commands = {"jpush_bksh_unbind", "JPUSH_BKSH_UNBINDANDUNDO", "jpush_bksh_rule", "jpush_bksh_pay", "jpush_bksh_overtime"};
        int[] actions = {ActionService.jpush_bksh_unbind, ActionService.jpush_bksh_unbindandundo, ActionService.jpush_bksh_rule,
                ActionService.jpush_bksh_pay, ActionService.jpush_bksh_overtime};
        for (int i = 0; i < commands.length; i++) {
            push(commands[i]);
            assertEquals(actions[i], shadowOf(app()).getNextStartedService().getIntExtra("action", 0));
        }
        // Unknown text starts no service but is still rebroadcast, so five commands plus this one
        // give six REFRESH_PUSH broadcasts, the last carrying the text.
        push("hello");
        assertNull(shadowOf(app()).getNextStartedService());

        Intent last = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(UIActivity.REFRESH_PUSH, last.getAction());
        assertEquals("hello", last.getStringExtra("push"));
        assertEquals(6, broadcasts(UIActivity.REFRESH_PUSH));
    }

    @Test
    public void deviceNameStoresNonEmptyPartsAndRefreshes() {
        push("jpush_bksh_devicename:小红:幸福之家");
        // An empty child-name part is skipped, so the first name survives while the family name is
        // replaced; each update sends one REFRESH_UI.
        push("jpush_bksh_devicename::新家");
        assertEquals("小红", settings().getString(SharedPreferenceUtil.CHILDNAME));
        assertEquals("新家", settings().getString(SharedPreferenceUtil.FAMILYNAME));
        assertEquals(2, broadcasts(UIActivity.REFRESH_UI));

        // Without a colon there are no parts, so nothing is stored or broadcast.
        push("jpush_bksh_devicename");
        assertEquals(2, broadcasts(UIActivity.REFRESH_UI));
    }

    @Test
    public void notificationTextIsToasted() {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = "提醒";
        message.notificationContent = "该休息了";
        receiver.onNotifyMessageArrived(app(), message);

        Intent toast = shadowOf(app()).getNextStartedService();
        assertEquals(ToastService.class.getName(), toast.getComponent().getClassName());
        // The toast only appears once ToastService handles the Intent, so the service is created
        // and its command run by hand.
        Robolectric.buildService(ToastService.class, toast).create().startCommand(0, 1);
        assertEquals("标题 :提醒消息:该休息了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliasResultIsStoredOrRetriedAfterAMinuteOn6002() {
        // Code 6002 makes the receiver ask ActionService to set the alias again with a 60000 ms
        // delay, storing nothing.
        receiver.onAliasOperatorResult(app(), new JPushMessage("D1", 1, 6002));
        Intent retry = shadowOf(app()).getNextStartedService();
        assertEquals(ActionService.set_jpush_alias, retry.getIntExtra("action", 0));
        assertEquals(60000, retry.getIntExtra("delay", 0));
        assertTrue(settings().getJpushAlias().isEmpty());

        // Any other code, 6001 here, stores the alias and starts no retry.
        receiver.onAliasOperatorResult(app(), new JPushMessage("D1", 1, 6001));
        assertEquals("D1", settings().getJpushAlias());
        assertFalse(shadowOf(app()).getNextStartedService() != null);
    }
}

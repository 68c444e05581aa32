/*
 * Exercises the family-policy form (StrategyDeclareActivity) and the study-period editor
 * (StrategyStudyModeActivity) against the test server, which is reached after the base class's
 * bind(). Child screens are never really launched. The test takes the intent the form started and
 * either builds the editor from it or hands a result back with receiveResult, which is how study
 * rows reach the form. Times are entered through pick(), which fills the latest picker dialog and
 * presses its confirm button, so each pick must follow the call that opened that dialog.
 */
package com.mimelix.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.mimelix.plugin.AppTestBase;
import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Strategy;
import com.mimelix.plugin.ui.view.NumberPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The family policy and the study period editor. */
public class StrategyTest extends AppTestBase {

    private static StrategyDeclareActivity declare() throws Exception {
        StrategyDeclareActivity activity = Robolectric.buildActivity(StrategyDeclareActivity.class).setup().get();
        // The form fills in after start-up, so a non-empty total play time label is taken as the
        // sign that the loaded values are on screen.
        waitFor(() -> !text(activity, R.id.strategy_playtime_totaltime).isEmpty());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks values in the latest picker dialog and confirms: hour, minute[, end hour, end minute]. */
    private static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exactly two values select the single time picker. Any other count is taken as the range
        // picker, so four values must then be given: start hour, start minute, end hour, end
        // minute.
        int[] ids = values.length == 2 ? new int[]{R.id.picker_hour, R.id.picker_minute}
                : new int[]{R.id.picker_hour_start, R.id.picker_minute_start, R.id.picker_hour_end, R.id.picker_minute_end};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPickerView) dialog.findViewById(ids[i])).setValue(values[i]);
        }
        // Confirming runs the screen's own checks. Several picks after one opening call all go to
        // the same dialog, since no new dialog is created in between.
        dialog.findViewById(R.id.button_pick).performClick();
    }

    private static StrategyStudyModeActivity studyMode(Intent intent) {
        return Robolectric.buildActivity(StrategyStudyModeActivity.class, intent).setup().get();
    }

    @Test
    public void formIsFilledAndCommittedToServer() throws Exception {
        // bind() returns the device id the server knows, which is used at the end to look up what
        // was committed.
        String did = bind();
        installApp("com.example.game", "Game");
        StrategyDeclareActivity activity = declare();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commit).getVisibility());

        activity.setStartTime(null);
        pick(7, 30);
        assertEquals("07:30", text(activity, R.id.strategy_starttime));
        // The disabled window runs from the end time to the start time across midnight, so end
        // 23:00 and the new start 07:30 give 23:00 - 07:30.
        assertEquals("23:00 - 07:30", text(activity, R.id.strategy_disabletime));
        ((Switch) activity.findViewById(R.id.strategy_disabletime_switch)).setChecked(true);

        activity.addStudyTime(null);
        // Adding a study period starts the editor with the current usable start time in the startH
        // extra.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("07:30", edit.getStringExtra("startH"));
        StrategyStudyModeActivity study = studyMode(edit);
        study.setStudymodeTime(null);
        pick(8, 0, 9, 30);
        study.saveNewMode(null);
        // The editor's result intent is fed back to the form as if the editor had returned, and
        // this adds a row to the study container.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(study).getResultIntent());
        View row = ((ViewGroup) activity.findViewById(R.id.strategy_study_container)).getChildAt(0);
        assertEquals("08:00-09:30", ((TextView) row.findViewById(R.id.strategy_studytime)).getText().toString());

        activity.commit(null);
        // Committing talks to the server, so the test waits for the success dialog before pressing
        // its agree button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_agree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_agree).performClick();
        assertTrue(activity.isFinishing());
        String policy = serverDevice(did).get("applyId").getAsString();
        // The applyId the server recorded for the device must appear in the policy text that Api
        // reads back for that device.
        assertTrue(new com.mimelix.util.Api(app()).getPolicyissue(did).contains(policy));
    }

    @Test
    public void submittedPolicyIsReadOnlyAndCancelBringsFormBack() throws Exception {
        bind();
        // This first form commits a policy with one enabled app, so that the second form opens in
        // its submitted, read-only state.
        StrategyDeclareActivity first = declare();
        first.addStudyTime(null);
        Strategy period = new Strategy();
        period.setStrategyMode(Strategy.STRATEGYMODE_STUDY);
        period.setBeginTime("08:00");
        period.setEndTime("09:00");
        Strategy.App game = period.new App();
        game.setApp("com.example.game");
        game.setEnable(true);
        period.getAppList().add(game);
        // Set to 1 to match the one enabled app; the row later shows it as 1款.
        period.appEnableCount = 1;
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("strategy", period));
        first.commit(null);
        // Only the appearance of a dialog is awaited, and that is taken as the commit having been
        // answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        StrategyDeclareActivity activity = declare();
        // A visible commit_no marks that the submitted policy has been loaded.
        waitFor(() -> activity.findViewById(R.id.commit_no).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.commit).getVisibility());
        View row = ((ViewGroup) activity.findViewById(R.id.strategy_study_container)).getChildAt(0);
        assertEquals("08:00-09:00", ((TextView) row.findViewById(R.id.strategy_studytime)).getText().toString());
        assertEquals("1款", ((TextView) row.findViewById(R.id.strategy_studytime_app_count)).getText().toString());
        assertFalse(activity.findViewById(R.id.strategy_playtime_totaltime).isEnabled());
        activity.setStartTime(null);
        // In the read-only state, tapping the start time opens no single time picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.mimelix.plugin.ui.view.SingleTimePickerDialog);

        activity.cancelPolicyissueDialog(null);
        // Cancelling asks for confirmation. Agreeing makes the form editable again, which shows as
        // the visible commit button and the enabled total time field.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_agree).performClick();
        waitFor(() -> activity.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.strategy_playtime_totaltime).isEnabled());
    }

    @Test
    public void usableWindowMustStayInOrder() throws Exception {
        bind();
        StrategyDeclareActivity activity = declare();

        activity.setEndTime(null);
        // With the default window of 06:00 to 23:00, an end of 05:00 falls before the start, so it
        // is rejected with a toast and 23:00 stays.
        pick(5, 0);
        assertEquals("需要大于最早可用时间", ShadowToast.getTextOfLatestToast());
        assertEquals("23:00", text(activity, R.id.strategy_endtime));

        activity.setStartTime(null);
        // A start of 23:00 equals the end, which also counts as not earlier, so the start stays
        // 06:00.
        pick(23, 0);
        assertEquals("需要早于最晚可用时间", ShadowToast.getTextOfLatestToast());
        assertEquals("06:00", text(activity, R.id.strategy_starttime));
    }

    @Test
    public void studyRowsAreEditedAndDeletedAfterConfirmation() throws Exception {
        bind();
        StrategyDeclareActivity activity = declare();
        activity.addStudyTime(null);
        Intent add = shadowOf(activity).getNextStartedActivity();
        Strategy period = new Strategy();
        period.setBeginTime("08:00");
        period.setEndTime("09:00");
        // Only begin and end are set, and the returned period becomes row 0.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("strategy", period));
        ViewGroup rows = activity.findViewById(R.id.strategy_study_container);

        rows.getChildAt(0).performClick();
        // Tapping a row reopens the editor with that row's period.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("08:00", ((Strategy) edit.getSerializableExtra("strategy")).getBeginTime());
        period.setBeginTime("08:30");
        // Passing an index replaces that row instead of adding one, so the container still holds
        // one row, now showing 08:30-09:00.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("strategy", period).putExtra("index", 0));
        assertEquals("08:30-09:00", ((TextView) rows.getChildAt(0).findViewById(R.id.strategy_studytime)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.strategy_studytime_delete).performClick();
        // Declining the delete confirmation keeps the row; only agreeing removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_unagree).performClick();
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.strategy_studytime_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_agree).performClick();
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void unboundOffersBindingThroughScan() {
        StrategyDeclareActivity activity = Robolectric.buildActivity(StrategyDeclareActivity.class).setup().get();
        // Without a binding, the commit button reads 立即绑定 and starts binding instead of
        // submitting.
        assertEquals("立即绑定", text(activity, R.id.commit));

        activity.commit(null);
        // Binding needs the camera, so commit first asks for CAMERA. The grant is then delivered
        // by hand with request code 1, after which ScanActivity is started.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent());
        // A successful scan result closes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void studyPeriodMustFitWindowOrderAndOtherPeriods() {
        Strategy other = new Strategy();
        other.strategyId = 5;
        other.setBeginTime("08:00");
        other.setEndTime("10:00");
        ArrayList<Strategy> periods = new ArrayList<>();
        periods.add(other);
        StrategyStudyModeActivity study = studyMode(new Intent(app(), StrategyStudyModeActivity.class)
                .putExtra("startH", "07:00").putExtra("endH", "22:00").putExtra("strategys", periods));
        study.setStudymodeTime(null);

        // 06:00 to 09:00 starts before the window opens at 07:00.
        pick(6, 0, 9, 0);
        assertEquals("学习时间要在可用时间范围内", ShadowToast.getTextOfLatestToast());
        // 11:00 to 10:00 ends before it begins.
        pick(11, 0, 10, 0);
        assertEquals("学习结束时间要晚于开始时间", ShadowToast.getTextOfLatestToast());
        // 09:00 to 11:00 overlaps the tail of 08:00-10:00; the message counts periods from 1.
        pick(9, 0, 11, 0);
        assertEquals("学习时间与第1个学习模式时间冲突 ", ShadowToast.getTextOfLatestToast());
        // 07:00 to 12:00 contains the other period whole, which also conflicts. No rejected pick
        // is written to the time label.
        pick(7, 0, 12, 0);
        assertEquals("学习时间与第1个学习模式时间冲突 ", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(study, R.id.strategy_studytime));
        // 10:00 to 12:00 only touches the other period at 10:00, so it is accepted.
        pick(10, 0, 12, 0);
        assertEquals("10:00 - 12:00", text(study, R.id.strategy_studytime));
    }

    @Test
    public void studyPeriodAppsKeepSystemAppsOnAndSaveReturnsStrategy() {
        installApp("com.android.settings", "设置");
        installApp("com.example.game", "Game");
        StrategyStudyModeActivity study = studyMode(new Intent(app(), StrategyStudyModeActivity.class)
                .putExtra("startH", "06:00").putExtra("endH", "23:00"));
        // Saving before any time is picked is refused with a toast.
        study.saveNewMode(null);
        assertEquals("请设置时间段", ShadowToast.getTextOfLatestToast());

        RecyclerView list = study.findViewById(R.id.strategy_studymode_recyclerView);
        // RecyclerView creates its child rows only during layout, so it is measured and laid out
        // by hand to make the app rows exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        Switch settingsSwitch = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.strategy_item_apps_name)).getText().toString();
            Switch appSwitch = row.findViewById(R.id.strategy_item_apps_switch);
            if (name.equals("设置")) {
                settingsSwitch = appSwitch;
            } else if (name.equals("Game")) {
                appSwitch.setChecked(true);
            }
        }
        // The settings app row is shown switched on and cannot be switched off.
        assertTrue(settingsSwitch.isChecked());
        assertFalse(settingsSwitch.isEnabled());

        study.setStudymodeTime(null);
        pick(8, 0, 9, 0);
        study.saveNewMode(null);

        Parcel parcel = Parcel.obtain();
        // The result intent is written to a Parcel and read back, so the Strategy is checked after
        // serialization, as it would be when crossing between activities.
        shadowOf(study).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Strategy saved = (Strategy) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("strategy");
        assertEquals(Activity.RESULT_OK, shadowOf(study).getResultCode());
        assertEquals(Strategy.STRATEGYMODE_STUDY, saved.getStrategyMode());
        assertEquals("08:00", saved.getBeginTime());
        // Saving also sets uninstall type 1 and counts two enabled apps: the locked settings app
        // plus the game switched on above.
        assertEquals(1, saved.getUninstallType());
        assertEquals(2, saved.appEnableCount);
        assertTrue(saved.getAppList().stream().anyMatch(app -> app.app.equals("com.example.game") && app.enable));
    }

    @Test
    public void editedPeriodSavesLockedSystemAppOn() {
        Strategy period = new Strategy();
        period.setBeginTime("08:00");
        period.setEndTime("09:00");
        Strategy.App settingsApp = period.new App();
        settingsApp.setApp("com.android.settings");
        settingsApp.setName("设置");
        // The settings entry is added without setEnable, yet it is expected back enabled with a
        // count of 1, because the editor keeps that app on when saving.
        period.getAppList().add(settingsApp);
        StrategyStudyModeActivity study = studyMode(new Intent(app(), StrategyStudyModeActivity.class)
                .putExtra("startH", "06:00").putExtra("endH", "23:00").putExtra("strategy", period));
        RecyclerView list = study.findViewById(R.id.strategy_studymode_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        study.saveNewMode(null);

        Strategy saved = (Strategy) shadowOf(study).getResultIntent().getSerializableExtra("strategy");
        assertTrue(saved.getAppList().get(0).enable);
        assertEquals(1, saved.appEnableCount);
    }
}

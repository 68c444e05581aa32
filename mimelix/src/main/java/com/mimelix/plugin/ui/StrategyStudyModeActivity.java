/*
 * Edits one study-mode strategy: a time range, an uninstall switch and a per-app on/off list,
 * returned to the caller as a new Strategy. onCreate reads the allowed window ("startH"/"endH"),
 * the strategy being edited (or none), its index and the other study strategies from the intent.
 * It then fills the app list from the edited strategy or from the launcher apps on the device. The
 * time picker rejects ranges outside the allowed window or overlapping another strategy, and
 * saveNewMode sends the result back through setResult(RESULT_OK).
 */
package com.mimelix.plugin.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Strategy;
import com.mimelix.plugin.deviceowner.BkAppInfo;
import com.mimelix.plugin.ui.view.AppsAdapter;
import com.mimelix.plugin.ui.view.DoubleTimePickerDialog;
import com.mimelix.plugin.ui.view.RclDividerItemDecoration;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.util.ArrayList;
import java.util.List;

public class StrategyStudyModeActivity extends PluginActivity {
    private View strategyStarttimeLayout;
    private TextView strategyStudyTime;
    private RecyclerView strategyAppsRecyclerView;
    private Switch strategyStudymodeSwitch;
    private List<BkAppInfo> appsList = new ArrayList<>();
    private AppsAdapter appsAdapter;

    //时间选择器
    private DoubleTimePickerDialog myTimePickerDialog;
    /**
     * Defaults only; onCreate overwrites both with the "startH"/"endH" extras, so callers must
     * supply them, since the picker callback calls compareTo on these values.
     */
    private String startHourMiniterString = "06:00";
    private String endHourMiniterString = "23:00";
    private static final String timeSplit = " - ";

    /**
     * Kept in step with the switch by its listener; saveNewMode stores it as uninstall type 1 (on)
     * or 0 (off).
     */
    private boolean strategyStudymodeSwitchOn = true;//开关状态

    /**
     * Null when creating a new mode; otherwise the strategy being edited, used to prefill the
     * screen and to skip itself in the overlap check.
     */
    private Strategy strategy = null;
    private List<Strategy> strategyStudys;
    /**
     * Echoed back unchanged in the result so the caller can tell which entry was edited; -1 when
     * the extra is absent.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_studymode);

        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        startHourMiniterString = getIntent().getStringExtra("startH");
        endHourMiniterString = getIntent().getStringExtra("endH");

        strategyStarttimeLayout = findViewById(R.id.strategy_starttime_layout);
        strategyStudyTime = (TextView) findViewById(R.id.strategy_studytime);
        strategyAppsRecyclerView = (RecyclerView) findViewById(R.id.strategy_studymode_recyclerView);
        strategyStudymodeSwitch = (Switch) findViewById(R.id.strategy_studymode_switch);
        strategyStudymodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                strategyStudymodeSwitchOn = isChecked;
            }
        });
        strategy = (Strategy) getIntent().getSerializableExtra("strategy");
        index = getIntent().getIntExtra("index", -1);
        strategyStudys = (ArrayList<Strategy>) getIntent().getSerializableExtra("strategys");

        // initRecycler has to run first, because initData and getApps both fill appsList and
        // notify the adapter that initRecycler creates.
        initRecycler();
        if (strategy != null) {
            initData();
        } else {
            getApps();
        }
    }

    /**
     * Public with a single View parameter, the signature android:onClick handlers use; it only
     * opens the picker.
     */
    public void setStudymodeTime(View view) {
        showTimePicker();
    }

    /**
     * 保存
     */
    public void saveNewMode(View view) {
        // The text is empty until a range passes the picker checks or initData fills it, so an
        // unset range blocks saving.
        String strategyStudyTimeString = strategyStudyTime.getText().toString();
        if (TextUtils.isEmpty(strategyStudyTimeString)) {
            Toast.makeText(this, "请设置时间段", Toast.LENGTH_SHORT).show();
            return;
        }
        Strategy strategy = new Strategy();
        strategy.setStrategyMode(Strategy.STRATEGYMODE_STUDY);
        strategy.setUninstallType(strategyStudymodeSwitchOn ? 1 : 0);
        // " - " contains no regex metacharacters, so "08:00 - 10:00" splits into ["08:00",
        // "10:00"].
        String[] split = strategyStudyTimeString.split(timeSplit);
        strategy.setBeginTime(split[0]);
        strategy.setEndTime(split[1]);

        ArrayList<Strategy.App> appList = new ArrayList<>();
        // Every listed app is copied, enabled or not; appEnableCount counts only those switched
        // on.
        for (BkAppInfo info : this.appsList) {
            Strategy.App app = strategy.new App();
            app.setApp(info.getPackageName());
            app.setName(info.getAppName());
            app.setEnable(info.isSwitchOn());
            if (info.isSwitchOn()) {
                strategy.appEnableCount++;
            }
            appList.add(app);
        }
        strategy.setAppList(appList);
        // Reuses the launching intent, so its original extras travel back with "strategy" and
        // "index" overwritten.
        Intent intent = StrategyStudyModeActivity.this.getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("strategy", strategy);
        intent.putExtras(bundle);
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 设置时间选择弹窗
     */
    public void showTimePicker() {
        if (myTimePickerDialog == null) {
            myTimePickerDialog = new DoubleTimePickerDialog(this);
        }
        if (myTimePickerDialog.isShowing()) {
            myTimePickerDialog.dismiss();
        }
        // The window is made unfocusable only around show() and made focusable again right after.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        myTimePickerDialog.setCancelable(true);
        myTimePickerDialog.setCanceledOnTouchOutside(true);
        myTimePickerDialog.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        myTimePickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置宽度为屏宽, 靠近屏幕底部。
        WindowManager.LayoutParams lp = myTimePickerDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度持平
        myTimePickerDialog.getWindow().setAttributes(lp);
        // A fresh listener is set each time the picker opens; it replaces the previous one.
        myTimePickerDialog.setTimePickListener(new DoubleTimePickerDialog.TimePickListener() {
            @Override
            public void timePick(String start, String end) {
                // Times are "HH:mm" strings compared lexicographically, which orders zero-padded
                // times correctly. With an allowed window of 06:00–23:00, a start of 05:30 gives
                // "06:00".compareTo("05:30") > 0 and is rejected.
                if (startHourMiniterString.compareTo(start) > 0 || endHourMiniterString.compareTo(end) < 0) {
                    Toast.makeText(StrategyStudyModeActivity.this, "学习时间要在可用时间范围内", Toast.LENGTH_SHORT).show();
                } else if (start.compareTo(end) >= 0) {
                    Toast.makeText(StrategyStudyModeActivity.this, "学习结束时间要晚于开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    if (strategyStudys != null) {
                        for (int i = 0; i < strategyStudys.size(); i++) {
                            Strategy stg = strategyStudys.get(i);

                            // The edited strategy is matched by strategyId so it does not conflict
                            // with its own old times.
                            if (strategy != null && stg.strategyId == strategy.strategyId) {
                                continue;
                            }
                            // Positive means the new time is later, negative earlier, zero equal.
                            int stCst = start.compareTo(stg.getBeginTime());
                            int stCend = start.compareTo(stg.getEndTime());
                            int enCst = end.compareTo(stg.getBeginTime());
                            int enCend = end.compareTo(stg.getEndTime());
                            // Sharing the exact start or the exact end with an existing range
                            // counts as a conflict.
                            if (stCst == 0 || enCend == 0) {
                                Toast.makeText(StrategyStudyModeActivity.this, "学习时间与第" + (i + 1) + "个学习模式时间冲突 ", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Conflict when the new start or the new end lies strictly inside an
                            // existing range.
                            if ((stCst > 0 && stCend < 0) || (enCst > 0 && enCend < 0)) {
                                Toast.makeText(StrategyStudyModeActivity.this, "学习时间与第" + (i + 1) + "个学习模式时间冲突 ", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Conflict when the new range covers an existing one, e.g. 07:00–11:00
                            // over 08:00–10:00. Touching ranges pass: 10:00–12:00 after
                            // 08:00–10:00 gives stCend == 0 and enCend > 0, so no branch fires.
                            if (stCst < 0 && enCend > 0) {
                                Toast.makeText(StrategyStudyModeActivity.this, "学习时间与第" + (i + 1) + "个学习模式时间冲突 ", Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }
                    // Reached only after all checks pass; on a rejection the dialog stays open for
                    // another pick.
                    strategyStudyTime.setText(start + timeSplit + end);
                    myTimePickerDialog.dismiss();
                }
            }
        });
    }

    /**
     * The adapter holds this same list, so later edits to appsList followed by
     * notifyDataSetChanged refresh the view.
     */
    private void initRecycler() {
        appsList.clear();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        strategyAppsRecyclerView.setLayoutManager(layoutManager);
        strategyAppsRecyclerView.setHasFixedSize(true);
        strategyAppsRecyclerView.setNestedScrollingEnabled(false);
        appsAdapter = new AppsAdapter(appsList);
        strategyAppsRecyclerView.setAdapter(appsAdapter);
        strategyAppsRecyclerView.addItemDecoration(new RclDividerItemDecoration(this));
    }

    private void initData() {
        // The checked-change listener is already attached, so a change here also updates
        // strategyStudymodeSwitchOn; when the state does not change, the field keeps its default
        // of true.
        strategyStudymodeSwitch.setChecked(strategy.getUninstallType() > 0);
        strategyStudyTime.setText(strategy.getBeginTime() + " - " + strategy.getEndTime());
        // The list is rebuilt from the saved apps only; the device's installed apps are not
        // queried when editing.
        appsList.clear();
        for (Strategy.App ap : strategy.getAppList()) {
            BkAppInfo appInfo = new BkAppInfo();
            appInfo.setSwitchOn(ap.enable);
            appInfo.setAppName(ap.name);
            appInfo.setPackageName(ap.app);
            appsList.add(appInfo);
        }
        appsAdapter.notifyDataSetChanged();
    }

    /**
     * 获取已安装应用信息
     */
    private void getApps() {
        // One entry per launcher activity, so an app with several launcher activities can appear
        // more than once.
        List<ResolveInfo> mAllApps;
        // 通过查询，获得所有ResolveInfo对象.
        Intent filterIntent = new Intent(Intent.ACTION_MAIN, null);
        filterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mAllApps = getPackageManager().queryIntentActivities(filterIntent, PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ResolveInfo resolveInfo : mAllApps) {
            BkAppInfo appInfo = new BkAppInfo();
            // Entries with an empty label or package name are skipped.
            if (TextUtils.isEmpty(resolveInfo.loadLabel(getPackageManager()).toString())) {
                continue;
            }
            if (TextUtils.isEmpty(resolveInfo.activityInfo.applicationInfo.packageName)) {
                continue;
            }
            appInfo.setPackageName(resolveInfo.activityInfo.applicationInfo.packageName);
            appInfo.setAppName(resolveInfo.loadLabel(getPackageManager()).toString());
            // The labels for Settings, Phone, Messages and Camera start switched on; any other app
            // keeps BkAppInfo's default.
            if (appInfo.getAppName().equalsIgnoreCase("设置") || appInfo.getAppName().equalsIgnoreCase("电话") || appInfo.getAppName().equalsIgnoreCase("短信") || appInfo.getAppName().equalsIgnoreCase("相机")) {
                appInfo.setSwitchOn(true);
            }
            appsList.add(appInfo);
        }
        appsAdapter.notifyDataSetChanged();
    }
}

/*
 * Main screen of the plugin: it shows whether the device is activated and bound, the current mode,
 * and today's used, total and remaining time, all read from SharedPreferenceUtil settings.
 * onResume drives the flow. Until the "protocol" flag is stored it shows the consent dialog. After
 * that it checks usage-stats and float-window permissions, runs init once, shows a permission
 * dialog at most once a day, and starts ActionService for the push alias and time sync. init locks
 * the device and fetches token, config and rules on a worker thread. Broadcasts on REFRESH_UI,
 * activity results and each resume all funnel into reFreshUI, which recomputes the labels.
 */
package com.mimelix.plugin.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Engine;
import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.mimelix.plugin.deviceowner.DmpUtil;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.Api;
import com.mimelix.util.AppEnableUtil;
import com.mimelix.util.MLog;
import com.mimelix.util.Permission;
import com.mimelix.util.SharedPreferenceUtil;
import com.mimelix.util.TimeUtil;
import com.google.gson.JsonArray;
import com.qihoo360.replugin.loader.a.PluginActivity;
import com.sun.floatwindow.FloatWindowService;
import com.sun.floatwindow.basefloat.FloatWindowParamManager;

/**
 * Hosted as a RePlugin plugin activity. Fields hold view references found in onCreate, so each
 * method that updates the UI needs onCreate to have run first.
 */
public class UIActivity extends PluginActivity {

    /**
     * Passed to both the scan screen and the device-admin request. onActivityResult ignores the
     * code and always refreshes.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 1;
    /**
     * Prefixes measured in setMode to place the highlight spans; changing their text moves every
     * span offset.
     */
    private static final String nickNameText = "昵称: ";
    private static final String fNameText = " 家庭: ";
    /**
     * Public actions that other components can broadcast; only REFRESH_UI trigges work here.
     */
    public static final String REFRESH_UI = "com.beike.plusin.refresh";
    public static final String REFRESH_PUSH = "com.beike.plusin.push";
    private ImageView goScan;

    private TextView modeTv;
    private TextView bindHintTv;
    private TextView timeTotalTv;
    private TextView timeShowTv;
    private TextView timeRemainingTv;
    private ImageView sandClock;
    private TextView familyNameTv;
    private TextView familyStrategydeclare;//家长策略查看
    private TextView statusTv;
    private View goScanLayout;
    private ImageView goSetting;
    private TextView versionTv;
    private TextView doStatusTv;
    private SharedPreferenceUtil settings;
    /**
     * One counter shared by the version and status labels, so taps on either one move it toward
     * the hidden action.
     */
    private int statusClickTimes = 0;
    /**
     * Set once in onCreate from a global setting. It decides whether the activation label and the
     * activation button in the permission dialog are used.
     */
    private boolean isJideSys = false;//是否是极得系统

    private RefreshBroadcastReceiver refreshBroadcastReceiver;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
     * exists.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MLog.info("RefreshBroadcastReceiver " + intent.getAction());
            //刷新界面
            if (intent.getAction().equalsIgnoreCase(REFRESH_UI)) {
                // A receiver registered with registerReceiver gets onReceive on the main thread,
                // so it can update views directly.
                reFreshUI();
            } else if (intent.getAction().equalsIgnoreCase(REFRESH_PUSH)) {
                //暂时没有功能
            }
        }

    }

    /**
     * Kept between calls so a dialog that is already open can be dismissed before a new one is
     * shown.
     */
    Dialog permissonDialog;
    /**
     * Guards init so it runs once per activity instance, after the float-window permission is
     * first seen granted in onResume.
     */
    boolean isInitFollowTouchView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SharedPreferenceUtil.getInstance(this);

        setContentView(R.layout.activity_main);

        //判断是否是极得系统，检测是否成功
        if (Settings.Global.getInt(this.getContentResolver(), "jideos_beike_authorization", 0) == 1) {
            isJideSys = true;
        }
        //试看模式状态更新
        modeTv = (TextView) findViewById(R.id.mode_text);

        //立刻扫描跳转
        goScan = (ImageView) findViewById(R.id.go_Scan);

        //进度时间显示
        timeShowTv = (TextView) findViewById(R.id.time_show);

        //家庭名称
        familyNameTv = (TextView) findViewById(R.id.family_name);
        familyStrategydeclare = (TextView) findViewById(R.id.family_strategydeclare);

        //状态
        statusTv = (TextView) findViewById(R.id.status);

        //试看模式的总时长
        timeTotalTv = (TextView) findViewById(R.id.time_total);

        //试看模式的剩余时长
        timeRemainingTv = (TextView) findViewById(R.id.time_remaining);

        //绑定说明
        bindHintTv = (TextView) findViewById(R.id.bind_hint);

        //沙漏标记
        sandClock = (ImageView) findViewById(R.id.sand_clock);

        //扫描跳转的统一外包控件
        goScanLayout = findViewById(R.id.go_Scan_layout);

        //设置跳转标记
        goSetting = (ImageView) findViewById(R.id.go_setting);

        //App版本
        versionTv = (TextView) findViewById(R.id.version);
        // The version name comes from Api and is followed by a fixed build suffix.
        versionTv.setText("贝壳守护: V" + Api.getVersionName(this, null) + "/1.0.266.ee9c");

        goScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only warns. The flow goes on to the camera check whether or not the
                // app is device or profile owner.
                if (!DmpUtil.isDeviceOrProfileOwnerApp(UIActivity.this)) {
                    Toast.makeText(UIActivity.this, R.string.no_do, Toast.LENGTH_LONG).show();
                }
                // Without camera permission the request goes out with code 2.
                // onRequestPermissionsResult then opens the scanner if the user grants it.
                if (!Permission.check(UIActivity.this, new String[]{Manifest.permission.CAMERA})) {
                    Permission.request(UIActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    Intent intent = new Intent(UIActivity.this, ScanActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
                }
            }
        });
        modeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTestDialog();
            }
        });
        familyStrategydeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIActivity.this, StrategyDeclareActivity.class);
                startActivity(intent);
            }
        });
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UIActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        doStatusTv = (TextView) findViewById(R.id.do_status);
        // On this system activation follows binding, so the activation label is hidden from the
        // start. reFreshUI keeps it hidden in that case.
        if (isJideSys) {
            doStatusTv.setVisibility(View.GONE);
        }

        versionTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Post-increment compares the old value, so the action fires on the eighth tap,
                // when the counter read 7, then resets. Taps on the status label count toward the
                // same total.
                if (statusClickTimes++ == 7) {
                    statusClickTimes = 0;
                    Intent newIntent = new Intent(UIActivity.this, ActionService.class);
                    // Asks ActionService to run its remove_do action. The screen does not wait for
                    // a result.
                    newIntent.putExtra("action", ActionService.remove_do);
                    startService(newIntent);
                }
            }
        });
        statusTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusClickTimes++ == 7) {
                    statusClickTimes = 0;
                    // getAllApps runs on a new thread so its work does not block the main thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Api api = new Api(UIActivity.this);
                            api.getAllApps();
                        }
                    }).start();
                }
            }
        });
        // Consent was already given in an earlier session, so the permission request is repeated.
        // A grant under code 1 leads to init through onRequestPermissionsResult.
        if (SharedPreferenceUtil.getInstance(this).getBoolean("protocol", false)) {
            Permission.request(this, new String[]{Manifest.permission.INTERNET}, 1);
        }

        refreshBroadcastReceiver = new RefreshBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_UI);
        filter.addAction(REFRESH_PUSH);
        // Registered last, after every view is found, because a refresh broadcast calls reFreshUI,
        // which touches those views.
        registerReceiver(refreshBroadcastReceiver, filter);
    }

    /**
     * 激活极得守护
     */
    public void activateJide() {
        // Opens the system screen that asks the user to make the DmpUtil admin component a device
        // admin. The result comes back through onActivityResult, which refreshes the UI.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DmpUtil.getAdminComponent(this));
        startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
    }

    /**
     * 将内容添加到剪贴板
     */
    public void copyContentToClipboard(String content) {
        // The label is fixed. Only the text content matters to the copy in showTestDialog.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", content);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * 锁定设备并拉取Token、配置和规则
     */
    public void init() {
        MLog.debug("start init thread");
        // Locking and network calls run off the main thread. The order matters: the token is
        // fetched before config and rules, and the main screen is refreshed last. Any exception
        // is logged and skips the remaining steps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceOwnerManager.getInstance().lockDevice(UIActivity.this, true);
                    Api api = new Api(UIActivity.this);
                    api.getToken(true);
                    api.cnfList();
                    api.getRulesRemote();
                    // Runs only when all four calls above return without throwing.
                    Engine.refreshMainActivity(UIActivity.this);
                } catch (Exception e) {
                    MLog.error("init failed " + e);
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from the INTERNET requests in onCreate and the consent dialog; init runs
        // only if Permission.check accepts the grant results.
        if (1 == requestCode && Permission.check(grantResults)) {
            init();
        }
        if (2 == requestCode) {
            if (Permission.check(UIActivity.this, new String[]{Manifest.permission.CAMERA})) {
                Intent intent = new Intent(UIActivity.this, ScanActivity.class);
                // This path uses request code 3, not REQUEST_CODE_ENABLE_ADMIN. onActivityResult
                // refreshes for any code, so the result is the same.
                startActivityForResult(intent, 3);
            } else {
                Toast.makeText(UIActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 设置试看模式的各个标记以及状态UI
     */
    private void setMode(boolean isBind) {
        // All three values are read up front; modeName and the time values are only shown when
        // bound.
        String modeName = settings.getString(SharedPreferenceUtil.CURRULE);
        String childname = settings.getString(SharedPreferenceUtil.CHILDNAME);
        String familyname = settings.getString(SharedPreferenceUtil.FAMILYNAME);

        // Three cases: unbound clears the family line; bound with both names builds a highlighted
        // line; bound with either name empty shows the status but an empty family line.
        if (!isBind) {
            familyNameTv.setText("");
            statusTv.setText("状态： 未绑定");
        } else if (!TextUtils.isEmpty(childname) && !TextUtils.isEmpty(familyname)) {
            int nickLength = nickNameText.length();
            int fLength = fNameText.length();
            // Spans are placed by summed lengths. For childname "Ann" and familyname "Lee", prefix
            // length 4 gives the child span 4 to 7, and 7 plus separator length 5 gives the family
            // span 12 to 15, the end of the 15-character string.
            SpannableString spannableString = new SpannableString(nickNameText + childname + fNameText + familyname);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DFCD71")), nickLength, nickLength + childname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), nickLength, nickLength + childname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DFCD71")), nickLength + childname.length() + fLength, nickLength + childname.length() + fLength + familyname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), nickLength + childname.length() + fLength, nickLength + childname.length() + fLength + familyname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            familyNameTv.setText(spannableString);
            statusTv.setText("状态： 已绑定");
        } else {
            familyNameTv.setText("");
            statusTv.setText("状态： 已绑定");

        }


        if (!isBind) {
            // goScan is made visible only when lastUnbind is 0 or at least 3. With 1 or 2 it keeps
            // whatever visibility it had, while the rest of the scan layout is still shown.
            if (Engine.lastUnbind == 0 || Engine.lastUnbind >= 3) {
                goScan.setVisibility(View.VISIBLE);
            }
            bindHintTv.setVisibility(View.VISIBLE);
            modeTv.setVisibility(View.GONE);
            timeShowTv.setVisibility(View.GONE);
            timeTotalTv.setVisibility(View.GONE);
            timeRemainingTv.setVisibility(View.GONE);
            sandClock.setVisibility(View.GONE);
            goScanLayout.setVisibility(View.VISIBLE);
        } else {
            goScanLayout.setVisibility(View.GONE);
            goScan.setVisibility(View.GONE);
            bindHintTv.setVisibility(View.GONE);
            modeTv.setVisibility(View.VISIBLE);
            timeShowTv.setVisibility(View.VISIBLE);

            MLog.info("setMode modeName " + modeName);
            modeTv.setText(modeName);
            String timeRunning = settings.getString(SharedPreferenceUtil.TIMERUNNING);
            MLog.info("setMode timeRunning " + timeRunning);
            long duration = settings.getLong(SharedPreferenceUtil.DURATION);
            MLog.info("setMode duration " + duration + " " + timeRunning);
            // A positive stored duration switches to the used/total/remaining layout. Otherwise
            // the raw timeRunning string is shown as is.
            if (duration > 0) {
                sandClock.setVisibility(View.VISIBLE);
                // timeRunning is stored as a string and parsed here; both it and duration are
                // divided by 60 before formatting.
                long timeRunningLong = Long.parseLong(timeRunning);
                timeShowTv.setText("已用" + TimeUtil.getHourMin(timeRunningLong / 60));
                timeTotalTv.setText("总共" + TimeUtil.getHourMin(duration / 60));
                // Remaining is computed from the already divided values with integer division.
                // Duration 7200 and timeRunning "1800" give 120 - 30 = 90 passed to getHourMin.
                timeRemainingTv.setText("今日还剩" + TimeUtil.getHourMin(((duration / 60) - (timeRunningLong / 60))));
                timeTotalTv.setVisibility(View.VISIBLE);
                timeRemainingTv.setVisibility(View.VISIBLE);
            } else {
                timeTotalTv.setVisibility(View.GONE);
                timeRemainingTv.setVisibility(View.GONE);
                sandClock.setVisibility(View.GONE);
                timeShowTv.setVisibility(View.VISIBLE);
                timeShowTv.setText(timeRunning);
            }
        }
    }

    /**
     * Public entry for recomputing the bound/unbound layout from the stored bind flag; reFreshUI
     * calls it after updating the activation label.
     */
    public void chkBindStatus() {
        boolean isBind = settings.isBind();
        setMode(isBind);
    }

    private void reFreshUI() {
        // Owner status wins over the system flag. On the special system without owner status, the
        // label is hidden but the strategy link is still shown.
        if (DmpUtil.isDeviceOrProfileOwnerApp(this)) {
            doStatusTv.setText("已激活");
            familyStrategydeclare.setVisibility(View.VISIBLE);
        } else if (isJideSys) {
            //如果是极得OS绑定成功即激活成功，隐藏激活按钮
            doStatusTv.setVisibility(View.GONE);
            familyStrategydeclare.setVisibility(View.VISIBLE);
        } else {
            // Visibility is reset here because the other branches may have hidden the label.
            doStatusTv.setVisibility(View.VISIBLE);
            doStatusTv.setText("未激活");
        }

        chkBindStatus();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        // Until consent is stored, only the UI refresh and the consent dialog run. No permission
        // checks, init or services start before the user agrees.
        if (!SharedPreferenceUtil.getInstance(this).getBoolean("protocol", false)) {
            reFreshUI();
            showProtocolDialog();
        } else {
            //检测使用统计权限与悬浮窗权限
            boolean hasUsageStats = Permission.checkUsageStatsPermission(this);

            boolean hasFloatWindow = FloatWindowParamManager.checkPermission(getApplicationContext());
            // init needs the float-window permission; once run, later resumes skip it even if init
            // failed inside its thread.
            if (hasFloatWindow && !isInitFollowTouchView) {
                init();
                isInitFollowTouchView = true;
            }

            if (isJideSys) {
                // Only on the special system does the owner check decide whether the activate
                // button is offered. Elsewhere true is passed, which hides that button.
                showPermissonDialog(DmpUtil.isDeviceOrProfileOwnerApp(UIActivity.this), hasUsageStats, hasFloatWindow);
            } else {
                showPermissonDialog(true, hasUsageStats, hasFloatWindow);
            }

            reFreshUI();

            MLog.debug("start ActionService");
            // Only while no push alias is stored does ActionService start with set_jpush_alias,
            // and only then is filterWhiteSystem called.
            if (TextUtils.isEmpty(SharedPreferenceUtil.getInstance(this).getJpushAlias())) {
                MLog.debug("now start ActionService");
                Intent newIntent = new Intent(this, ActionService.class);
                newIntent.putExtra("action", ActionService.set_jpush_alias);
                newIntent.putExtra("delay", 0);
                startService(newIntent);
                AppEnableUtil.filterWhiteSystem(this);
            }
            // The time sync action is requested again on each resume until the stored time-sync
            // flag reads true.
            if (!SharedPreferenceUtil.getInstance(this).getTimeSync()) {
                startService(new Intent(this, ActionService.class).putExtra("action", ActionService.sync_system_time));
            }
        }
    }

    /**
     * 显示弹出的权限窗口
     */
    private void showPermissonDialog(boolean activateDo, boolean usageStats, boolean floatWindow) {
        Log.i("bksh", "showPermissonDialog" + activateDo + usageStats + floatWindow + permissonDialog);
        long showtime = SharedPreferenceUtil.getInstance(UIActivity.this).getTimeShowPermisson();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The dialog is considered only when at
        // least that long has passed since the close button stored its time.
        if ((System.currentTimeMillis() - showtime) >= (24 * 60 * 60 * 1000)) {
            if (permissonDialog != null) {
                permissonDialog.dismiss();
            }
            // Non-short-circuit & evaluates all three flags. The dialog appears only if at least
            // one permission is missing.
            if (!(activateDo & usageStats & floatWindow)) {//如果有任意一个为false，则直接显示弹窗
                Button activateJideBtn = null;
                Button usagestatsBtn = null;
                Button floatWindowBtn = null;

                // The three buttons were just set to null, so this condition holds whenever it is
                // reached, and the dialog and its listeners are inflated anew on each call.
                if (permissonDialog == null || null == activateJideBtn || null == usagestatsBtn || null == floatWindowBtn) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.CustomDialog);

                    View view = getLayoutInflater().inflate(R.layout.dialog_permission_check, null);
                    builder.setView(view);
                    builder.setCancelable(false);

                    // Stored in the field before the listeners below run, because each listener
                    // dismisses it through the field.
                    permissonDialog = builder.create();
                    //激活按钮

                    activateJideBtn = (Button) view.findViewById(R.id.activate_jide);
                    activateJideBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activateJide();
                            permissonDialog.dismiss();
                        }
                    });

                    //使用统计按钮
                    usagestatsBtn = (Button) view.findViewById(R.id.activate_usagestats);
                    usagestatsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Permission.requestUsageStatsPermission(UIActivity.this);
                            permissonDialog.dismiss();
                        }
                    });

                    //悬浮窗按钮
                    floatWindowBtn = (Button) view.findViewById(R.id.activate_float_window);
                    floatWindowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FloatWindowService.requestPermission(UIActivity.this);
                            permissonDialog.dismiss();
                        }
                    });


                    //暂时隐藏窗口，24小时后自动提示
                    view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissonDialog.dismiss();
                            SharedPreferenceUtil.getInstance(UIActivity.this).setTimeShowPermisson(System.currentTimeMillis());
                        }
                    });
                }
                if (!permissonDialog.isShowing()) {
                    // The transparent background lets the custom layout draw its own frame.
                    permissonDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    permissonDialog.show();
                }
                // Each button is shown only for the permission still missing, so the same layout
                // serves any mix of missing permissions.
                if (activateDo) {
                    activateJideBtn.setVisibility(View.GONE);
                } else {
                    activateJideBtn.setVisibility(View.VISIBLE);
                }
                if (usageStats) {
                    usagestatsBtn.setVisibility(View.GONE);
                } else {
                    usagestatsBtn.setVisibility(View.VISIBLE);
                }
                if (floatWindow) {
                    floatWindowBtn.setVisibility(View.GONE);
                } else {
                    floatWindowBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child activity triggers a refresh, whatever its request or result code,
        // so scanning and admin activation are reflected at once.
        reFreshUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(refreshBroadcastReceiver);
    }

    /**
     * Shows the given text behind a "push" prefix. Both buttons only dismiss, and a touch outside
     * also closes it.
     */
    private void showDialog(String push) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("push " + push);
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showTestDialog() {
        String did = settings.getDidLocal();
        String fid = settings.getFid();
        long lastTime = settings.getLong(SharedPreferenceUtil.RULES_LASTTIME);
        // Summarises local ids and the last rule refresh time; the same text starts what the copy
        // button places on the clipboard.
        final String content = "did: " + did + "\n" + "fid: " + fid + "\n" + "rule refresh time :" + TimeUtil.getTime(lastTime) + "\n";
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("push " + content);
        builder.setPositiveButton("一键复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getAsJsonArray returns null when "rules" is absent, so both null and an empty
                // array lead to the no-rules toast and nothing is copied.
                JsonArray issued = settings.getRules().getAsJsonArray("rules");
                String rules = settings.getRules().toString();
                if (issued == null || issued.size() == 0) {
                    Toast.makeText(UIActivity.this, "目前无下发规则", Toast.LENGTH_LONG).show();
                } else {
                    String filtersysapps = settings.getString("filtersysapps");
                    // Clipboard text is the summary, then the stored system-app filter string,
                    // then the full rules JSON.
                    copyContentToClipboard(content + filtersysapps + "\n" + rules);
                    Toast.makeText(UIActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the permission policy page in WebViewActivity, passing title and address as extras.
     * updateDrawState colors the link and removes the underline.
     */
    ClickableSpan clickablePermission = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {

            // 响应在弹窗窗口中，设置点击事件
            Intent i = new Intent(UIActivity.this, WebViewActivity.class);
            i.putExtra("title", "贝壳守护隐私政策");
            i.putExtra("targetUrl", "https://www.kidguard.example/permission.html");
            startActivity(i);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFD73D"));
            ds.setUnderlineText(false);
        }
    };
    /**
     * Same as clickablePermission but for the user agreement page; both spans are applied to the
     * consent text in showProtocolDialog.
     */
    ClickableSpan clickableUser = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {

            // 响应在弹窗窗口中，设置点击事件
            Intent i = new Intent(UIActivity.this, WebViewActivity.class);
            i.putExtra("title", "贝壳守护用户协议");
            i.putExtra("targetUrl", "https://www.kidguard.example/user.html");
            startActivity(i);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FFD73D"));

            ds.setUnderlineText(false);
        }
    };
    /**
     * Created once and reused; later calls only show it again if it is hidden.
     */
    AlertDialog protocolDialog;

    private void showProtocolDialog() {
        // Reset on every call, so a user gets three refusals per display of the dialog before the
        // activity closes.
        unagreeTimes = 0;
        if (protocolDialog == null) {

            protocolDialog = new AlertDialog.Builder(this, R.style.Theme_pop_dialog).create();
            protocolDialog.setCanceledOnTouchOutside(false);
            // Shown before the window content is set, so the custom layout replaces the dialog's
            // standard content once it has been created.
            protocolDialog.show();

            Window window = protocolDialog.getWindow();
            window.setContentView(R.layout.dialog_protocol_layout);
            TextView doProtocolContent = (TextView) window.findViewById(R.id.dialog_protocol_content);
            TextView doProtocolUnagree = (TextView) window.findViewById(R.id.dialog_protocol_unagree);
            TextView doProtocolAgree = (TextView) window.findViewById(R.id.dialog_protocol_agree);
            SpannableString msp = new SpannableString(getString(R.string.user_privacy_policy_new));

            // Fixed offsets into the string resource. If that text changes, the link ranges must
            // change with it or they will cover the wrong characters.
            msp.setSpan(clickableUser, 73, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(clickablePermission, 83, 93, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            doProtocolContent.setLinksClickable(true);
            // LinkMovementMethod makes the ClickableSpans respond to taps; without it they would
            // only be drawn.
            doProtocolContent.setMovementMethod(LinkMovementMethod.getInstance());
            doProtocolContent.setText(msp, TextView.BufferType.SPANNABLE);

            doProtocolUnagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unagreeTimes++;
                    // The counter reaches 3 on the third tap, which finishes the activity. The
                    // first two only show the toast.
                    if (unagreeTimes > 2) {
                        finish();
                    } else {
                        Toast.makeText(UIActivity.this, "您需要同意隐私政策，才能使用贝壳守护。", Toast.LENGTH_LONG).show();
                    }

                }
            });
            doProtocolAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDialog.dismiss();
                    // The flag is stored before onResume is called by hand, so that call takes the
                    // consented branch and starts the permission checks and init path.
                    SharedPreferenceUtil.getInstance(UIActivity.this).setBoolean("protocol", true);
                    Permission.request(UIActivity.this, new String[]{Manifest.permission.INTERNET}, 1);
                    UIActivity.this.onResume();
                }
            });
            protocolDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed while the dialog shows, so only the two buttons can close
                    // it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && protocolDialog != null && protocolDialog.isShowing()) {

                        return true;
                    }
                    return false;
                }
            });
        } else {
            if (!protocolDialog.isShowing()) {
                protocolDialog.show();
            }
        }
    }

    /**
     * Counts refusals within one showing of the consent dialog; showProtocolDialog resets it.
     */
    private int unagreeTimes = 0;
}

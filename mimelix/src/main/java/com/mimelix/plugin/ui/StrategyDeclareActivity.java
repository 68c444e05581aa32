/*
 * Lets a user view, declare or withdraw a device-usage policy made of a disabled-hours window, an
 * entertainment time allowance and any number of study-time entries. An unbound device gets only a
 * bind button, which leads through camera permission to ScanActivity. A bound device fetches its
 * current policy on a worker thread, and initData shows it read-only or resets to a blank editable
 * form. Study entries live in strategyStudys, whose order must match the rows of
 * strategyStudyContainer; StrategyStudyModeActivity edits them and onActivityResult writes them
 * back. Network results return to views through runOnUiThread.
 */
package com.mimelix.plugin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Strategy;
import com.mimelix.plugin.api.StrategyGet;
import com.mimelix.plugin.api.StrategyResponse;
import com.mimelix.plugin.api.StrategySubmit;
import com.mimelix.plugin.ui.view.SingleTimePickerDialog;
import com.mimelix.util.Api;
import com.mimelix.util.MLog;
import com.mimelix.util.Permission;
import com.mimelix.util.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StrategyDeclareActivity extends PluginActivity {


    private TextView strategyStarttime;
    private TextView strategyEndtime;
    private TextView strategyDisabletime;
    private Switch strategyDisabletimeSwitch;
    private EditText strategyPlaytimeTotaltime;
    private LinearLayout strategyStudyContainer;
    private TextView commitTv;
    private TextView commitCancel;
    /**
     * Tells the shared time-picker listener which field a pick updates: 1 is the start time, 2 is
     * the end time, and 0 means no pick has been requested yet.
     */
    private int pickerType = 0;
    private SingleTimePickerDialog myTimePickerDialog;
    /**
     * Current start and end of the allowed-use window as "HH:mm" strings; the picker validates
     * each new pick against the other, and both are passed to the study-mode editor.
     */
    private String startHourMiniterString = "06:00";
    private String endHourMiniterString = "23:00";
    private int startH = 6;
    private int endH = 23;
    /**
     * Mirrors the disable-time switch through its change listener, so commit reads this flag
     * rather than the switch; setChecked in initData updates it whenever the state actually
     * changes.
     */
    private boolean strategyDisabletimeSwitchOn;
    /**
     * True while the form may be changed; the picker, row, delete and editor methods all do
     * nothing once a loaded policy has made it false.
     */
    private boolean isEdit = true;
    private View commitNoTv;
    private View addLayout;

    /**
     * Study-mode entries in display order; index i must match child i of strategyStudyContainer,
     * because each row's click handlers capture that index.
     */
    private ArrayList<Strategy> strategyStudys = new ArrayList<>();
    /**
     * Last successfully loaded policy, or null; cancelPolicyissue only runs when this is non-null
     * and takes applyId from it.
     */
    StrategyGet strategyGet;
    SharedPreferenceUtil settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_declare);
        findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        strategyStarttime = (TextView) findViewById(R.id.strategy_starttime);
        strategyEndtime = (TextView) findViewById(R.id.strategy_endtime);
        strategyStarttime.setText(startHourMiniterString);
        strategyEndtime.setText(endHourMiniterString);
        strategyDisabletime = (TextView) findViewById(R.id.strategy_disabletime);

        strategyDisabletimeSwitch = (Switch) findViewById(R.id.strategy_disabletime_switch);
        strategyDisabletimeSwitch.setChecked(false);
        strategyDisabletimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                strategyDisabletimeSwitchOn = b;
            }
        });

        strategyPlaytimeTotaltime = (EditText) findViewById(R.id.strategy_playtime_totaltime);
        strategyStudyContainer = (LinearLayout) findViewById(R.id.strategy_study_container);
        commitTv = (TextView) findViewById(R.id.commit);
        commitNoTv = findViewById(R.id.commit_no);
        addLayout = findViewById(R.id.add_layout);
        commitCancel = (TextView) findViewById(R.id.cancelPolicyissue);
        // Without a binding the commit button is reused as a bind button and no policy is fetched,
        // so the form keeps its hard-coded defaults.
        settings = SharedPreferenceUtil.getInstance(this);
        if (!settings.isBind()) {
            commitTv.setVisibility(View.VISIBLE);
            commitTv.setText("立即绑定");
            commitNoTv.setVisibility(View.GONE);
        } else {
            getPolicyissue();
        }

    }

    /**
     * Renders a loaded policy, or with null resets to an editable blank form. Entries are sorted
     * by strategy mode: 0 is the disable window, 1 is a study entry, and 2 is the play allowance;
     * for modes 0 and 2 the last entry of that mode wins.
     */
    private void initData(StrategyGet strategyGet) {
        Strategy disable = null;
        Strategy play = null;
        strategyStudys.clear();
        if (strategyGet != null) {
            List<Strategy> strategyList = strategyGet.getData().getStrategyList();
            for (Strategy strategy : strategyList) {
                if (strategy.getStrategyMode() == 0) {//禁用模式.
                    disable = strategy;
                } else if (strategy.getStrategyMode() == 1) {//学习模式.
                    strategyStudys.add(strategy);
                } else if (strategy.getStrategyMode() == 2) {//娱乐模式.
                    play = strategy;
                }
            }
            if (disable != null) {
                strategyStarttime.setText(disable.getBeginTime());
                strategyEndtime.setText(disable.getEndTime());
                strategyDisabletimeSwitch.setChecked(disable.getMuteType() > 0);
            }
            if (play != null) {
                // The stored duration is shown in minutes, using integer division, so 3600
                // displays as "60" and 90 displays as "1".
                strategyPlaytimeTotaltime.setText(play.getDuration() / 60 + "");
            }
            // isEdit is still true here, whether from its initial value or from an earlier blank
            // reset, which addStudyStrategy needs in order to add rows. It is cleared only after
            // this loop, and clearing it earlier would leave the loaded study entries undrawn.
            if (strategyStudys.size() > 0) {
                for (int i = 0; i < strategyStudys.size(); i++) {
                    addStudyStrategy(i, strategyStudys.get(i));
                }
            }
            isEdit = false;
            commitTv.setVisibility(View.GONE);
            commitNoTv.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            strategyPlaytimeTotaltime.setEnabled(false);
        } else {
            // The reset also drops the cached policy and every study row, so a later cancel or
            // commit cannot reuse stale entries.
            isEdit = true;
            this.strategyGet = null;
            strategyStudys.clear();
            strategyStudyContainer.removeAllViews();
            strategyDisabletime.setText("");
            strategyPlaytimeTotaltime.setText("60");
            strategyDisabletimeSwitch.setChecked(false);
            strategyPlaytimeTotaltime.setEnabled(true);
            commitTv.setVisibility(View.VISIBLE);
            commitNoTv.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            strategyStarttime.setText(startHourMiniterString);
            strategyEndtime.setText(endHourMiniterString);
        }
    }

    /**
     * 设置开始时间.
     *
     * @param view
     */
    public void setStartTime(View view) {
        if (isEdit) {
            pickerType = 1;
            showTimePicker();
        }
    }

    /**
     * 设置结束时间.
     *
     * @param view
     */
    public void setEndTime(View view) {
        if (isEdit) {
            pickerType = 2;
            showTimePicker();
        }
    }

    /**
     * 添加学习时间策略.
     *
     * @param view
     */
    public void addStudyTime(View view) {
        startStrategy(-1);
    }

    /**
     * 提交.
     *
     * @param view
     */
    public void commit(View view) {

        // For an unbound device this button starts binding instead of submitting: it asks for
        // camera permission first, or opens ScanActivity at once with request code 3 if permission
        // is already granted.
        if (!settings.isBind()) {
            if (!Permission.check(this, new String[]{"android.permission.CAMERA"})){
                Permission.request(this, new String[]{"android.permission.CAMERA"},1);
            } else {
                Intent intent = new Intent (this, ScanActivity.class);
                startActivityForResult(intent, 3);
            }
            return;
        }
        if (!isEdit) {
            return;
        }

        // The start and end texts come from the picker or from a loaded policy; the play field is
        // expected to hold whole minutes.
        String starttime = strategyStarttime.getText().toString();
        String endtime = strategyEndtime.getText().toString();
        String playTimeTotaltime = strategyPlaytimeTotaltime.getText().toString();

        if (TextUtils.isEmpty(starttime)) {
            Toast.makeText(this, "请设置最早可用时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(endtime)) {
            Toast.makeText(this, "请设置最晚可用时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(playTimeTotaltime)) {
            Toast.makeText(this, "请设置娱乐模式使用时长", Toast.LENGTH_SHORT).show();
            return;
        }

        // The submission always lists the disable window first, then the play allowance, then the
        // study entries exactly as held in strategyStudys.
        final StrategySubmit submit = new StrategySubmit();
        submit.setDid(SharedPreferenceUtil.getInstance(StrategyDeclareActivity.this).getDid());
        ArrayList<Strategy> list = new ArrayList<>();

        Strategy disableStrategy = new Strategy();
        disableStrategy.setStrategyMode(Strategy.STRATEGYMODE_DISABLE);
        disableStrategy.setMuteType(strategyDisabletimeSwitchOn ? 1 : 0);
        disableStrategy.setBeginTime(starttime);
        disableStrategy.setEndTime(endtime);
        list.add(disableStrategy);

        Strategy enjoyStrategy = new Strategy();
        enjoyStrategy.setStrategyMode(Strategy.STRATEGYMODE_PLAY);
        // Minutes are sent as seconds, so 60 becomes 3600, which initData divides back by 60 on
        // the next load.
        enjoyStrategy.setDuration(Integer.valueOf(playTimeTotaltime) * 60);
        enjoyStrategy.setBeginTime("00:00");
        enjoyStrategy.setEndTime("23:00");
        list.add(enjoyStrategy);

        list.addAll(strategyStudys);

        submit.setList(list);

        // The network call runs off the main thread, and every view or toast update is posted back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Api api = new Api(StrategyDeclareActivity.this);
                try {
                    String json = gson.toJson(submit);
                    // The submit object is converted to JSON text and then to a Gson JsonObject,
                    // because policyissueSubmit takes a JsonObject.
                    JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
                    String result = api.policyissueSubmit(jsonObject);

                    MLog.info("setStrategy json " + jsonObject.toString());
                    MLog.info("setStrategy rusult " + result);

                    // The code field is read as a string and then parsed; any cast, parse or
                    // network failure falls to the catch, which shows a failure toast with
                    // api.err_msg.
                    JSONObject jsonResult = new JSONObject(result);
                    String codeString = (String) jsonResult.get("code");
                    int code = Integer.parseInt(codeString);
                    final String msg = (String) jsonResult.get("msg");
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commitSuccess();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(StrategyDeclareActivity.this, msg + " ", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StrategyDeclareActivity.this, "提交失败 " + api.err_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the device's policy in the background and always ends by calling initData on the UI
     * thread, with the parsed policy or with null.
     */
    private void getPolicyissue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Api api = new Api(StrategyDeclareActivity.this);
                try {
                    String result = api.getPolicyissue(SharedPreferenceUtil.getInstance(StrategyDeclareActivity.this).getDid());
                    MLog.info("getPolicyissue rusult : " + result);
                    // If the result string yields null here, the getCode call below throws and the
                    // catch resets the form.
                    strategyGet = new Gson().fromJson(result, StrategyGet.class);
                    // The code must be "0" and data must be present to count as an existing
                    // policy. Anything else, a failed call too, falls back to the blank, editable
                    // form.
                    if (!"0".equalsIgnoreCase(strategyGet.getCode()) || strategyGet.getData() == null) {
                        strategyGet = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData(null);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData(strategyGet);
                            }
                        });
                    }
                } catch (Exception e) {
                    MLog.info("getPolicyissue   e : " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData(null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 人工消除策略.
     */
    public void cancelPolicyissue() {
        // Needs a loaded policy for its applyId. On a "0" response the cached policy is dropped
        // and the form is reset to blank editing; any other code shows a toast, and an exception
        // is only logged.
        if (strategyGet != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Api api = new Api(StrategyDeclareActivity.this);
                    try {
                        String result = api.cancelPolicyissue(strategyGet.getData().applyId);
                        MLog.info("cancleCommit rusult : " + result);
                        final StrategyResponse strategyCancel = new Gson().fromJson(result, StrategyResponse.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("0".equalsIgnoreCase(strategyCancel.getCode())) {
                                    strategyGet = null;
                                    initData(null);
                                } else {
                                    Toast.makeText(StrategyDeclareActivity.this, "撤销失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        MLog.info("cancleCommit  e : " + e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * Shows a confirmation dialog whose agree button closes both the dialog and this activity.
     */
    private void commitSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StrategyDeclareActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_stratregy_commit_success, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        view.findViewById(R.id.dialog_success_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 显示时间选择框.
     */
    private void showTimePicker() {

        // One dialog instance is reused across picks; an already open one is dismissed before it
        // is shown again.
        if (isEdit) {
            if (myTimePickerDialog == null) {
                myTimePickerDialog = new SingleTimePickerDialog(StrategyDeclareActivity.this);

            }
            if (myTimePickerDialog.isShowing()) {
                myTimePickerDialog.dismiss();
            }
            // The activity window is non-focusable only around show() and the flag is cleared
            // right after, so the flag does not stay set past this call.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            myTimePickerDialog.setCancelable(true);
            myTimePickerDialog.setCanceledOnTouchOutside(true);
            myTimePickerDialog.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            myTimePickerDialog.getWindow().setGravity(Gravity.BOTTOM);
            // The dialog must be showing before its window gravity and width are set here; the
            // listener is replaced each time, so it always refers to the current pickerType.
            myTimePickerDialog.initTime(pickerType);

            WindowManager.LayoutParams lp = myTimePickerDialog.getWindow().getAttributes();
            //设置dialog的宽度为当前手机屏幕的宽度
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            myTimePickerDialog.getWindow().setAttributes(lp);

            myTimePickerDialog.setTimePickListener(new SingleTimePickerDialog.TimePickListener() {
                @Override
                public void timePick(String hour, String miniter) {
                    if (pickerType == 1) {
                        // The comparison is on the "HH:mm" strings, which orders times correctly
                        // when both are zero-padded: "07:30" is before "23:00". A rejected pick
                        // returns early and leaves the dialog open.
                        if ((hour + ":" + miniter).compareTo(endHourMiniterString) >= 0) {
                            Toast.makeText(StrategyDeclareActivity.this, "需要早于最晚可用时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startH = Integer.valueOf(hour);
                        startHourMiniterString = hour + ":" + miniter;
                        strategyStarttime.setText(startHourMiniterString);
                        myTimePickerDialog.dismiss();
                    } else if (pickerType == 2) {
                        if ((hour + ":" + miniter).compareTo(startHourMiniterString) <= 0) {
                            Toast.makeText(StrategyDeclareActivity.this, "需要大于最早可用时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        endH = Integer.valueOf(hour);
                        endHourMiniterString = hour + ":" + miniter;
                        strategyEndtime.setText(endHourMiniterString);
                        myTimePickerDialog.dismiss();
                    }
                    // The disabled span runs from the end time over to the start time, so a start
                    // of 06:00 and an end of 23:00 shows "23:00 - 06:00".
                    strategyDisabletime.setText(endHourMiniterString + " - " + startHourMiniterString);
                }
            });
        }

    }

    /**
     * 添加学习策略
     *
     * @param index    策略位置.
     * @param strategy 策略实体.
     */
    private void addStudyStrategy(final int index, Strategy strategy) {
        // Appends one row and binds its click and delete handlers to the given index, so callers
        // must pass the position the entry has, or will have, in strategyStudys.
        if (isEdit) {
            LayoutInflater inflater = LayoutInflater.from(StrategyDeclareActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rows are spaced 20dp apart, and the margin is converted to pixels for the current
            // screen density.
            lp.topMargin = dip2px(20);
            View strategyLayout = inflater.inflate(R.layout.layout_item_study_mode, null);

            TextView strategy_studytime = (TextView) strategyLayout.findViewById(R.id.strategy_studytime);
            strategy_studytime.setText(strategy.getBeginTime() + "-" + strategy.getEndTime());
            TextView strategy_studytime_app_count = (TextView) strategyLayout.findViewById(R.id.strategy_studytime_app_count);
            strategy_studytime_app_count.setText(strategy.appEnableCount + "款");
            final Switch strategy_studytime_switch = (Switch) strategyLayout.findViewById(R.id.strategy_studytime_switch);
            strategy_studytime_switch.setChecked(strategy.getUninstallType() > 0);

            strategyLayout.findViewById(R.id.strategy_studytime_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog(index);

                }
            });

            strategyStudyContainer.addView(strategyLayout, lp);

            strategyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startStrategy(index);
                }
            });
        }

    }

    /**
     * 弹出对话框.
     */
    private void deleteDialog(final int index) {
        if (isEdit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(StrategyDeclareActivity.this, R.style.CustomDialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_strategy_delete, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            view.findViewById(R.id.dialog_delete_unagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.dialog_delete_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteStudyStrategy(index);
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

    /**
     * 弹出撤销对话框
     *
     * @param v
     */
    public void cancelPolicyissueDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StrategyDeclareActivity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_strategy_delete, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_delete_content);
        textView.setText("确认要撤销约定吗 ？");
        builder.setView(view);
        final Dialog dialog = builder.create();
        view.findViewById(R.id.dialog_delete_unagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_delete_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPolicyissue();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除学习策略.
     *
     * @param index
     */
    private void deleteStudyStrategy(int index) {
        // Removes the entry, then rebuilds every row so each captured index is renumbered:
        // deleting index 0 of three makes the former rows 1 and 2 into 0 and 1.
        if (isEdit) {
            strategyStudys.remove(index);
            strategyStudyContainer.removeAllViews();
            for (int i = 0; i < strategyStudys.size(); i++) {
                addStudyStrategy(i, strategyStudys.get(i));
            }
        }

    }

    /**
     * 编辑学习策略.
     *
     * @param index
     * @param strategy
     */
    private void editStudyStrategy(final int index, Strategy strategy) {
        // Updates the existing row in place, relying on child index matching list index; a missing
        // row is skipped silently.
        if (isEdit) {
            View strategyLayout = strategyStudyContainer.getChildAt(index);
            if (strategyLayout != null) {
                TextView strategy_studytime = (TextView) strategyLayout.findViewById(R.id.strategy_studytime);
                strategy_studytime.setText(strategy.getBeginTime() + "-" + strategy.getEndTime());
                TextView strategy_studytime_app_count = (TextView) strategyLayout.findViewById(R.id.strategy_studytime_app_count);
                strategy_studytime_app_count.setText(strategy.appEnableCount + "款");
                Switch strategy_studytime_switch = (Switch) strategyLayout.findViewById(R.id.strategy_studytime_switch);
                strategy_studytime_switch.setChecked(strategy.getUninstallType() > 0);

                // The handlers are rebound with the same index; the row's position is unchanged,
                // so the captured index stays valid.
                strategyLayout.findViewById(R.id.strategy_studytime_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog(index);

                    }
                });

                strategyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startStrategy(index);
                    }
                });
            }
        }

    }

    /**
     * 打开学习策略设置页面.
     *
     * @param position
     */
    private void startStrategy(int position) {
        // The editor receives the window bounds as "HH:mm" strings and the whole study list. A
        // valid position opens it to edit that entry with request code 2; any other position, such
        // as the -1 from addStudyTime, opens it to add with request code 1.
        if (isEdit) {
            Intent intent = new Intent(this, StrategyStudyModeActivity.class);
            intent.putExtra("startH", startHourMiniterString);
            intent.putExtra("endH", endHourMiniterString);
            if (position >= 0 && position < strategyStudys.size()) {
                Strategy strategy = strategyStudys.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("strategy", strategy);
                intent.putExtra("strategys", strategyStudys);
                intent.putExtra("index", position);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);// 编辑时跳转页面;一个UI为了区分是从哪里跳过来，所以用code;
            } else {
                intent.putExtra("index", position);
                intent.putExtra("strategys", strategyStudys);
                startActivityForResult(intent, 1);// 未添加时，跳转页面;一个UI为了区分是从哪里跳过来，所以用code;
            }
        }
    }

    /**
     * 根据手机的分辨率从dp单位转回px(像素)
     *
     * @param dpValue
     * @return
     */
    private int dip2px(float dpValue) {
        // Rounds half up, so 20dp at a density of 2.625 gives 52.5 + 0.5 = 53 pixels.
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {//当子Activity关闭后返回的值是RESULT_OK时,需要更新数据,否则不更新.
            if (requestCode == 1) {
                Strategy strategy = (Strategy) data.getSerializableExtra("strategy");
                if (strategy != null) {
                    // The index is taken before the list grows, so the new row's index equals the
                    // position the entry gets once it is added: with 2 entries it is 2.
                    int index = strategyStudys.size();
                    addStudyStrategy(index, strategy);
                    strategyStudys.add(strategy);
                }
            } else if (requestCode == 2) {
                Strategy strategy = (Strategy) data.getSerializableExtra("strategy");
                if (strategy != null) {
                    // The editor is expected to return the index it was sent; a missing extra
                    // defaults to 0.
                    int index = data.getIntExtra("index", 0);
                    editStudyStrategy(index, strategy);
                    strategyStudys.set(index, strategy);
                }
            } else if (requestCode == 3) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is checked again whatever the request code, and the scan is opened only when
        // the camera is now allowed.
        if (Permission.check(this, new String[]{"android.permission.CAMERA"})) {
            Intent intent = new Intent(this, ScanActivity.class);
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
        }
    }
}

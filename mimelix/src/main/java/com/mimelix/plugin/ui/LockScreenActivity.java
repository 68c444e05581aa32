/*
 * Shows a lock screen that summarizes the stored rule windows over a random background image from
 * the app's "img" folder. onCreate wires the views and click handlers, starts BackgroundService
 * and registers InnerReceiver, then calls showRule. showRule runs again on every new intent and
 * refills the shared static time fields before redrawing the text and background. The boolean
 * preference "lockscreen_activity" is shared with MainActivity's floating view: onResume hides
 * that view while the flag is true, and tapping the forbidden-time text clears the flag and shows
 * the view in blank mode. An UNLOCK_SCREEN broadcast or a long press on the clock ends the screen,
 * and the back key is consumed.
 */
package com.mimelix.plugin.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelix.plugin.R;
import com.mimelix.plugin.api.Engine;
import com.mimelix.plugin.service.BackgroundService;
import com.mimelix.util.Api;
import com.mimelix.util.DevIdUtil;
import com.mimelix.util.FileUtil;
import com.mimelix.util.JsonUtil;
import com.mimelix.util.MLog;
import com.mimelix.util.SharedPreferenceUtil;
import com.mimelix.util.TimeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.io.File;
import java.io.FilenameFilter;

public class LockScreenActivity extends PluginActivity {

    public static final String UNLOCK_SCREEN = "com.beike.plusin.unlock";
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; //需要自己定义标志

    /**
     * These three statics are shared by every instance. showRule resets and refills them, and
     * reFreshTime reads them.
     */
    public static String studyTime = "";
    public static long allTime = 0;
    public static String blackTime = "";

    private TextView currentTimeTv;
    private TextView studyTimeTv;
    private TextView playTimeTv;
    private TextView forbiddenTimeTv;

    /**
     * Registered in onCreate and unregistered in onDestroy. The null check covers an onCreate that
     * stopped before registering it.
     */
    private InnerReceiver innerReceiver;
    private View lockBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(1024);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);

        setContentView(R.layout.activity_lockscreen);
        currentTimeTv = (TextView)findViewById(R.id.current_time_tv);
        studyTimeTv = (TextView)findViewById(R.id.study_time_tv);
        playTimeTv = (TextView)findViewById(R.id.play_time_tv);
        forbiddenTimeTv = (TextView)findViewById(R.id.forbidden_time_tv);


        findViewById(R.id.family_strategydeclare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockScreenActivity.this, StrategyDeclareActivity.class));
            }
        });
        // Clearing the flag here keeps a later onResume from hiding the floating view. The view is
        // then shown in blank mode, and this screen closes.
        forbiddenTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtil.getInstance(LockScreenActivity.this).setBoolean("lockscreen_activity", false);
                MainActivity.getFollowTouchView(LockScreenActivity.this, true).show();
                finish();
            }
        });

        // Copies did, fid, the rule refresh time, the "filtersysapps" string and the full rules
        // JSON to the clipboard, one per line. It copies only when the stored "rules" array exists
        // and is not empty. Otherwise it only shows a toast.
        currentTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceUtil settings = SharedPreferenceUtil.getInstance(LockScreenActivity.this);
                // This can be null when the stored rules have no "rules" member. The check below
                // handles that case.
                JsonArray issued = settings.getRules().getAsJsonArray("rules");
                String rules = settings.getRules().toString();
                String did = settings.getDidLocal();
                String fid = settings.getFid();
                long lastTime = settings.getLong(SharedPreferenceUtil.RULES_LASTTIME);

                String content = "did: " + did + "\n" +
                        "fid: " + fid + "\n" +
                        "rule refresh time :" + TimeUtil.getTime(lastTime) + "\n";
                String filtersysapps = settings.getString("filtersysapps");
                if (issued != null && issued.size() > 0) {
                    copyContentToClipboard(content + filtersysapps + "\n" + rules);
                    Toast.makeText(LockScreenActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LockScreenActivity.this, "目前无下发规则", Toast.LENGTH_LONG).show();
                }

            }
        });

        // A long press on the clock is the only in-activity way to close this screen without
        // changing the "lockscreen_activity" flag.
        findViewById(R.id.current_time_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return true;
            }
        });


        lockBackground = findViewById(R.id.lock_background);

        // Starts BackgroundService on every creation of this activity.
        Intent intent=new Intent(this, BackgroundService.class);
        startService(intent);

        innerReceiver = new InnerReceiver();
        // One filter covers both the system-dialog broadcast and the custom UNLOCK_SCREEN action,
        // so a single receiver handles both.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(UNLOCK_SCREEN);

        //注册广播
        registerReceiver(innerReceiver, intentFilter);

        showRule();
    }

    public void copyContentToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", content);
        cm.setPrimaryClip(mClipData);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        showRule();
    }

    /**
     * Each rule's "act" picks the field it fills. "blank" with "not" equal to 1 sets blackTime,
     * "whitelist" sets studyTime, and "all" sets allTime from "duration". When two rules share an
     * act, the later one overwrites the earlier one. For example, two whitelist rules leave only
     * the second window shown.
     */
    private void showRule(){
        MLog.info("showRule ");
        // A rule kind the refreshed rules no longer hold shows empty.
        studyTime = "";
        allTime = 0;
        blackTime = "";
        Api api = new Api(this);
        // If this returns null, or the result has no "rules" array, the reset values above are
        // what gets displayed.
        JsonObject jo = api.getRules(false);

        if (jo!=null) {
            JsonArray rules = jo.getAsJsonArray("rules");

            if (rules!=null) {

                for (int i = 0; i < rules.size(); i++) {
                    JsonObject rule = rules.get(i).getAsJsonObject();

                    String act = JsonUtil.getString(rule, "act");

                    if (act.equals("blank")) {
                        long not = JsonUtil.getLong(rule, "not");
                        if (not == 1) {
                            // The window text is getHourMin(begin), then " - ", then
                            // getHourMin(end). The same format is used for studyTime.
                            blackTime = Engine.getHourMin(rule, "begin") + " - " + Engine.getHourMin(rule, "end");
                        }
                    } else if (act.equals("whitelist")) {
                        studyTime = Engine.getHourMin(rule, "begin") + " - " + Engine.getHourMin(rule, "end");
                    } else if (act.equals("all")) {
                        allTime = JsonUtil.getLong(rule, "duration");
                    }
                }
            }
        }

        // The text is refreshed first, so a failure while loading the background image cannot
        // leave stale times on screen.
        reFreshTime();
        setLockBackground();
    }

    private void setLockBackground() {

        try{
            File[] imgs = new File(getFilesDir() + File.separator + "img").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    filename = filename.toLowerCase();
                    return filename.endsWith("jpg") || filename.endsWith("png");
                }
            });

            // listFiles returns null when the folder is missing. In that case the current
            // background stays.
            if (imgs != null) {
                // The index is picked the same way as in BlankActivity: round(random × n) can
                // equal n, and n is then mapped to 0.
                int x = (int) Math.round(Math.random() * imgs.length);
                if (x >= imgs.length) {
                    x = 0;
                }

                // The image is decoded into a full Bitmap through the content resolver. A decode
                // failure lands in the catch, and the old background is kept.
                Bitmap userBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), FileUtil
                        .getUriForFile(this, imgs[x]));
                Drawable drawable = new BitmapDrawable(userBitmap);
                lockBackground.setBackground(drawable);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void reFreshTime() {
        currentTimeTv.setText(TimeUtil.getCurrentTimeWeekString());
        studyTimeTv.setText("学习时间: " + studyTime);
        // allTime holds the raw "duration" value. Only TimeUtil.transferForDuration turns it into
        // display text.
        playTimeTv.setText("娱乐时间: " + TimeUtil.transferForDuration(allTime));
        forbiddenTimeTv.setText("可用时间: " + blackTime);
    }

    /**
     * getIntent still returns the intent that first started the activity, because onNewIntent does
     * not call setIntent. So a "from" extra of "float" keeps setting the flag on every resume. The
     * flag defaults to true when unset, and while it is true the floating view is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent it = getIntent();
        DevIdUtil.LogStr(it);

        if (it!=null) {
            DevIdUtil.LogStr(it.getExtras());
            String f = it.getStringExtra("from");
            if (f!=null && f.equals("float")) {
                SharedPreferenceUtil.getInstance(this).setBoolean("lockscreen_activity", true);
            }
        }

        if (SharedPreferenceUtil.getInstance(this).getBoolean("lockscreen_activity", true)) {

            MainActivity.getFollowTouchView(this, true).hide();
        }

    }

    /**
     * Back is always consumed here. Home and focus reach their empty branches and then fall
     * through to the default handling, like every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_HOME == keyCode) {  //主屏幕键


        } else if (KeyEvent.KEYCODE_FOCUS == keyCode) {

        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only the UNLOCK_SCREEN action has an effect, which is to finish the activity. The home-key
     * and recent-apps reasons of the system-dialog broadcast are recognized but do nothing.
     */
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The reason extra may be absent, so it is checked for null before comparing.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //表示按了home键，程序到了后台

                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //表示长按home键,显示最近使用的程序列表的

                    }
                }
            } else if (intent.getAction().equalsIgnoreCase(UNLOCK_SCREEN)) {
                //解锁时finish，用于home键
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (innerReceiver != null) {
            unregisterReceiver(innerReceiver);
        }
    }
}

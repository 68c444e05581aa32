/*
 * Scans a QR code, reads fid, pid and sign from its query string, and binds the device to a family
 * through Api on a worker thread. The scanner is built in onCreate, started in onResume and quit
 * in onPause. If building it throws, the activity returns RESULT_CANCELED and closes. A successful
 * bind resets the stored app stats, reports the bind status with the launchable apps, fetches all
 * apps and asks ActionService to set the alias, then returns RESULT_OK. A failed bind shows
 * api.err_msg and leaves the scanner open for another try.
 */
package com.mimelix.plugin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.mimelix.plugin.R;
import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.Api;
import com.mimelix.util.AppEnableUtil;
import com.mimelix.util.SharedPreferenceUtil;
import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import wuxian.me.zxingscanner.IScanResult;
import wuxian.me.zxingscanner.QRCodeScannerImpl;
import wuxian.me.zxingscanner.scanview.ScanView;

public class ScanActivity extends PluginActivity implements IScanResult {

    private SurfaceView mSurfaceView;
    private ScanView mScanView;
    /**
     * This stays null when construction throws in initCamera. The lifecycle methods check for that
     * case.
     */
    private QRCodeScannerImpl mQRCodeScanner;


    @Override
    protected void onResume() {
        super.onResume();
        if (mQRCodeScanner != null) {
            mQRCodeScanner.startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mQRCodeScanner != null) {
            mQRCodeScanner.quit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        mScanView = (ScanView) findViewById(R.id.viewfinder);

        initCamera();
    }

    private void initCamera() {
        try {

            mQRCodeScanner = new QRCodeScannerImpl(mSurfaceView, mScanView, this);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * For example, "x?fid=1&pid=a%20b&sign=" gives fid "1" and pid "a b". "sign=" splits into one
     * part and is skipped. A null URL, or one without "?", gives an empty map. Only the text
     * between the first and second "=" is kept as the value. A pair with a bad escape is dropped,
     * and a repeated key keeps its last value.
     */
    public Map<String, String> urlDecode(String url) {
        Map<String, String> ret = new HashMap<>();
        final String[] allkvs;
        if (url == null || !url.contains("?")) return ret;
        allkvs = url.substring(url.indexOf("?") + 1).split("&");
        String[] kvs;
        for (String kv : allkvs) {
            kvs = kv.split("=");
            if (kvs.length > 1) try {
                ret.put(URLDecoder.decode(kvs[0], "UTF-8"), URLDecoder.decode(kvs[1], "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }
        return ret;
    }

    /**
     * Returns true when any argument is null or empty, stopping at the first one found. With no
     * arguments it returns false.
     */
    public boolean isEmpty(String... param) {
        boolean result = false;
        for(String p : param){
           if(TextUtils.isEmpty(p)){
               result = true;
               break;
           }
        }
        return result;
    }

    @Override
    public void onScanResult(Result result, Bitmap bitmap) {
        // Trimming removes surrounding whitespace from the scanned text before the query is
        // parsed.
        final String code = result.getText().trim();
        final Map<String, String> map = urlDecode(code);
        final String fid = map.get("fid");
        final String pid = map.get("pid");
        final String sign = map.get("sign");

        // sign is not checked, so a code without it still goes ahead and passes null to
        // bindFamily.
        if(isEmpty(code, fid, pid)){
            Toast.makeText(this, "请检查二维码是否正确", Toast.LENGTH_SHORT).show();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Api api = new Api(ScanActivity.this);
                    // The network calls run off the main thread. Rules are fetched whether the
                    // bind succeeds or not.
                    final boolean res = api.bindFamily(fid, pid, sign);
                    //允许绑定后直接从网络获取一次
                    api.getRulesRemote();

                    if (res) {
                        // The stored app stats are reset to an empty object before the new bind
                        // status and app list are reported.
                        SharedPreferenceUtil.getInstance(ScanActivity.this).setAppStats(new JsonObject());
                        api.updateBindStatus(Api.BIND_STATUS_BIND, AppEnableUtil.getLaunchAppsJson(ScanActivity.this));

                        api.getAllApps(false);

                        Intent newIntent = new Intent(ScanActivity.this, ActionService.class);
                        newIntent.putExtra("action", ActionService.set_jpush_alias);
                        newIntent.putExtra("delay", 0);
                        startService(newIntent);
                    }

                    // The result and the toast must run on the UI thread. res and api are final,
                    // so they can be read from this runnable.
                    ScanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (res) {
                                setResult(RESULT_OK);
                                finish();
                            } else
                                Toast.makeText(ScanActivity.this, "绑定失败,请重新扫描\n" + api.err_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).start();
        }
    }
}

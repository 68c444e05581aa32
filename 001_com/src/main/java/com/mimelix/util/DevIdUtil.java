package com.mimelix.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.mimelix.host.HostApplication;

public class DevIdUtil {
    private Context mContext;
    public DevIdUtil(Context context) {
        mContext = context;
    }

    public  String getIMEI() {
        return "";
    }

    public  String getIMSI() {
        return "";
    }

    public  String getAndroidID() {
        String id;
        try {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log(e);
            id = "";
        }
        return id;
    }
    private static String deviceId;
    public String getUniqueID(Context context){
        if (!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }else {
            deviceId = ExternalStorageUtils.getDevId();
            Log.d("zlf", "deviceId   " + deviceId);
            Log.d("zlf", "getExternalFilesDir  " + HostApplication.mContext.getExternalFilesDir("test").getAbsolutePath());
            if (TextUtils.isEmpty(deviceId)){
                deviceId = "";
            }
            return deviceId;
        }
    }
    public static void Log(Throwable e) {

    }

    public static void Log(String tag, Throwable e) {
        Log.d(tag, android.util.Log.getStackTraceString(e));
    }
    public static void LogStr(Object str) {
        StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
        Log.d("bksh", stack.getFileName() + ":" + stack.getMethodName() + ":" + stack.getLineNumber() + "," + (str==null?"null":str.toString()));
    }
    public static void LogStr(String tag, Object str) {
        StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
        Log.d(tag, stack.getFileName() + ":" + stack.getMethodName() + ":" + stack.getLineNumber() + "," + str.toString());
    }
}

/*
 * Builds device identifiers and offers logging helpers. Instance methods read through the Context
 * given at construction. getUniqueID caches its result in a static field shared by every instance,
 * and returns "" until the "protocol" preference is true. When nothing is cached, it reads an id
 * from external storage, or makes one from the UTDevice id plus a millisecond suffix and stores
 * it.
 */
package com.mimelix.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ut.device.UTDevice;

public class DevIdUtil {
	private Context mContext;
	
	public DevIdUtil(Context context){
		mContext=context;
	}
	
	
	public String getIMEI(){
		String res = "";
        return res;
    }
	
	/**
	 * Writes the stack trace both to logcat under a fixed tag and to MLog as an error.
	 */
	public static void Log(Throwable tr){
		Log("bksh",tr);
		MLog.error("bksh Throwable:"+Log.getStackTraceString(tr));

	}

	public static void Log(String tag, Throwable tr){
		Log.d(tag,Log.getStackTraceString(tr));
	}
	
	/**
	 * A null argument is logged as the text "null" rather than throwing.
	 */
	public static void LogStr(Object o){
		Log.d("bksh", o==null?"null":o.toString());
        MLog.debug("bksh "+ (o==null?"null":o.toString()));
    }

    public static void LogStr(String tag, Object str) {
        // On Android the first stack frames are the VM's own stack-fetching calls and this method,
        // so index 3 is the method that called LogStr. Unlike the one-argument form, str must not
        // be null.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[3];
        Log.d(tag, stack.getFileName() + ":" + stack.getMethodName() + ":" + stack.getLineNumber() + "," + str.toString());
    }

    /**
     * 得到全局唯一Pesudo-ID
     */
    public String getPesudoUniqueID(){
        // Gives "35" followed by 13 digits, each a Build string's length mod 10: a BRAND of length
        // 7 adds "7" and one of length 12 adds "2". Devices with the same build strings get the
        // same value.
        String m_szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                                + Build.USER.length() % 10;
        return m_szDevIDShort;
    }

    /**
     * 得到全局唯一Android-ID
     */
    public String getAndroidID(){
        String m_strANDROID_ID;
        try{
            // Any failure gives "" and is logged, so callers never get an exception from here.
            m_strANDROID_ID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
        }catch (Exception ex) {
            m_strANDROID_ID = "";
            Log(ex);
        }
        return m_strANDROID_ID;
    }

    public String getIMSI(){
        String m_szImsi = "";
        return m_szImsi;
    }

    /**
     * 获取手机的WLAN的MAC网卡地址
     */
    public String getWLANMACAddress(){
        String m_szWLANMAC;
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // A failure, including a null WifiManager, gives "" and is logged.
            m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        }catch (Exception ex) {
            m_szWLANMAC = "";
            Log(ex);
        }

        return m_szWLANMAC;
    }

    public String getBTMACAddress(){
        String m_szBTMAC="";
        return m_szBTMAC;
    }

    /**
     * Static, so every instance shares it; it is only used as a cache once it is non-empty.
     */
    private static String deviceId = null;
    public String getUniqueID(Context context){
        MLog.info("getUniqueID : "+deviceId);
        // A non-empty cached id is returned without taking the lock or checking consent again.
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }else{
            MLog.info("getUniqueID : "+SharedPreferenceUtil.getInstance(context).getBoolean("protocol",false));
            // Without consent it returns "" and caches nothing, so a later call checks again.
            if(!SharedPreferenceUtil.getInstance(context).getBoolean("protocol",false)){
                return "";
            }
            // One caller at a time reads the file or makes the id; a waiting one reads what the first wrote.
            synchronized (DevIdUtil.class) {
                deviceId = ExternalStorageUtils.getDevId();
                if(TextUtils.isEmpty(deviceId)){
                    // The suffix is an int without padding: a clock ending in 042 appends "42",
                    // and one ending in 000 appends "0".
                    deviceId = UTDevice.getUtdid(mContext)+System.currentTimeMillis()%1000;
                    ExternalStorageUtils.setDevId(deviceId);
                }
            }
            MLog.info("getUniqueID : "+deviceId);
            return deviceId;
        }

    }
}

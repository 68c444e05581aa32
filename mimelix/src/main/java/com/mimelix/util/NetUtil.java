/*
 * Runs connectivity checks: two read Android's ConnectivityManager, one for the Wi-Fi interface
 * and one for the active network, and a third runs the system ping binary. Each returns false when
 * the service, network info or command is unavailable, so false means either no connection or an
 * unknown state.
 */
package com.mimelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetUtil {
    private static String TAG = "NetUtil.java";
    /**
     *
     * 方法描述:根据应用上下文判断设备是否目前已经连接到wifi网络
     *
     *
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bisConnFlag = false;
        if (connectManager != null) {
            // Looks at the Wi-Fi interface itself, not the active network, so it can report true
            // while another network is the default. null when the device has no Wi-Fi.
            NetworkInfo activeNetwork = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetwork != null) {
                Log.d(TAG,"current wifi network connect status:"+activeNetwork.isConnected());
                bisConnFlag = activeNetwork.isConnected();
            }
        }
        return bisConnFlag;
    }

	/**
	 *
	 * 方法描述:检查网络连接状态
	 *
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean res = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// This is null when there is no default network. isAvailable reports whether
			// connectivity is possible, which can be true before a connection is up.
			NetworkInfo net_Info = connectivity.getActiveNetworkInfo();
			if (net_Info != null) {
				Log.d(TAG,"isNetworkAvailable:"+net_Info.isAvailable());
				res = net_Info.isAvailable();
			}
		}
		return res;
	}

	/**
	 *
	 * 方法描述 : 检查地址是否可达
	 *
	 *
	 */
	public static boolean isAddressReachable(String ipAddress, String timeInteval) {
		Process localProcess = null;
		boolean bisAddressReach = false;
		try {
			// timeInteval is passed as ping's -c argument, the number of echo requests, so "3"
			// sends three.
			String strCmd = "/system/bin/ping -c " + timeInteval + " " + ipAddress;
			localProcess = Runtime.getRuntime().exec(strCmd);
			// This blocks until ping exits. Ping exits with 0 only when a reply was received, so
			// other codes, or any exception including interruption, give false.
			int status = localProcess.waitFor();
			Log.d(TAG,"cmd:"+strCmd+"***status:"+status);
			if(status == 0) {
				bisAddressReach = true;
			}
			else {
				bisAddressReach = false;
			}
		} catch (Exception ex) {
			Log.e(TAG,Log.getStackTraceString(ex));
		} finally {
			// destroy also closes the process's three streams.
			if (localProcess != null) {
				localProcess.destroy();
			}
		}
		return bisAddressReach;
	}
}

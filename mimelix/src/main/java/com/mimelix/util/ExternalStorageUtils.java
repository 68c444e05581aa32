/*
 * Keeps files in named subfolders of the app's external files directory and uses the "device"
 * subfolder to store and read back a device id in a dot-named file. getAppExternalStorageFile
 * resolves a subfolder path, creating it and any missing parents through makeDir. setDevId and
 * getDevId build the same path from it, so what one writes is what the other reads. Every path
 * goes through BkshApp.mContext.
 */
package com.mimelix.util;

import android.os.Environment;

import com.mimelix.plugin.BkshApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helpers for files under the app's external files directory, in the MEDIA_DIR subfolder. Every
 * path starts from BkshApp.mContext, so it must be set before any call.
 */
public class ExternalStorageUtils {

    /**
     * 应用SDCard中存储数据的基路径
     */
    static final String MEDIA_DIR = "beikeplugin";

    private static boolean mExternalStorageAvailable = false;

    private static boolean mExternalStorageWriteable = false;


    private ExternalStorageUtils() {

    }

    /**
     *
     * 方法描述 : 检测SDCard状态
     *
     */
    private static void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     *
     * 方法描述 : 获取程序外部的文件目录
     *
     */
    public static File getAppExternalStorageRootFolder() {
        return BkshApp.mContext.getExternalFilesDir(MEDIA_DIR);
    }

    /**
     *
     * 方法描述 : 获取SD卡应用目录下的文件夹
     *
     */
    static String getAppExternalStorageFolder(String parentName) {
        // 首先假设SD卡可用
        File appExtraRootFile = new File(getAppExternalStorageRootFolder() + File.separator + parentName);
        // An existing folder is returned as is; only a missing one is created, and null comes back
        // if creating it fails.
        if (!appExtraRootFile.exists()) {
            // 如果应用目录下的文件夹不存在，则试着创建，如果失败，返回null
            if (!makeDir(appExtraRootFile)) {
                return null;
            }
        }
        return appExtraRootFile.getAbsolutePath();
    }

    /**
     *
     * 方法描述 : 获取SDCard应用目录下指定类型的文件夹
     *
     */
    public static String getAppExternalStorageFile(String parentName) {
        return getAppExternalStorageFolder(parentName);
    }

    /**
     *
     * 方法描述 : 创建目录，必要时先创建其父目录
     *
     * @param dir
     *            指定的目录
     */
    private static boolean makeDir(File dir) {
        if (!dir.getParentFile().exists()) {
            // Parents are created first, top-down through the recursion, and their results are not
            // checked, so only the final mkdir decides the return value.
            makeDir(dir.getParentFile());
        }
        return dir.mkdir();
    }

    public static void setDevId(String devId) {

        String path = getAppExternalStorageFile("device") + File.separator + ".id.log";
        File filey = new File(path);
        if (!filey.exists())// 判断文件是否存在，不存在则返回true，取反后执行if
        {

            try {

                if (!filey.getParentFile().exists())// 判断文件目录是否存在，若不存在，类似linux的mkdir,新建此文件目录
                {

                    filey.getParentFile().mkdirs();

                }
                filey.createNewFile();// 创建文件
            } catch (IOException e) {
                e.printStackTrace();
                MLog.info("setDevId Exception "+e.toString());
            }
        }

        try {
            // FileWriter(File) truncates an existing file, so each call replaces the stored id
            // rather than appending. No line break is written, so getDevId's readLine returns the
            // whole id.
            BufferedWriter bw = new BufferedWriter(new FileWriter(filey));
            bw.write(devId);
            bw.flush();
            bw.close();
            MLog.info("devId close");
        } catch (IOException e) {
            e.printStackTrace();
            MLog.info("setDevId Exception "+e.toString());

        }
    }

    public static String getDevId() {
        String path = getAppExternalStorageFile("device")+File.separator + ".id.log";
        File filey = new File(path);

        String devId = null;
        if (filey.exists())// 判断文件是否存在
        {
            // Only the first line is read. An empty file gives null, as does a missing file or a
            // read error, so callers must handle a null id.
            try (BufferedReader br = new BufferedReader(new FileReader(filey))) {
                devId = br.readLine();
                MLog.info("devId "+devId);

            } catch (Exception e) {
                e.printStackTrace();
                MLog.info("devId Exception "+e.toString());
            }

        }

        return devId;

    }

}

/*
 * Controls which apps are shown or hidden, and which can be uninstalled, through
 * DeviceOwnerManager. It keeps two string sets in SharedPreferenceUtil: ALLLIST holds the packages
 * it has seen, and HIDELIST holds those it hid successfully. setWhiteList hides every known
 * package outside an allowed set. unhideAllInstallAppsWithoutHideApps shows them all again except
 * a list to keep hidden, and unbind uses it to show everything. The "appsarr" JSON array stores
 * launcher apps as package and label. The *Thread variants run the same work on a new thread, with
 * no ordering between them.
 */
package com.mimelix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mimelix.plugin.api.Engine;
import com.mimelix.plugin.deviceowner.DeviceOwnerManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppEnableUtil {

    /**
     * The order is: clear the binding, unlock the screen, show every app with no exceptions, clear
     * uninstall blocks with a null list, and blank both names. It then sleeps ten seconds on the
     * calling thread, so it must not run on the UI thread, and finally asks Api for all apps. An
     * interrupted sleep is ignored.
     */
    public static void unbind(Context context){
        MLog.info("unbind");
        SharedPreferenceUtil.getInstance(context).unbind();

        Engine.lockScreen(context,false);

        unhideAllInstallAppsWithoutHideApps(context,null,null);

        DeviceOwnerManager.getInstance().setUninstall(null,false);

        SharedPreferenceUtil.getInstance(context).setString(SharedPreferenceUtil.CHILDNAME,"");
        SharedPreferenceUtil.getInstance(context).setString(SharedPreferenceUtil.FAMILYNAME,"");

        try {
            Thread.sleep(10000);
        }catch (Exception e){

        }
        Api api = new Api(context);
        api.getAllApps();
    }
    public static void setUninstallThread( final List<String> packageName, final boolean uninstallBlocked) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceOwnerManager.getInstance().setUninstall(packageName, uninstallBlocked);
            }
        }).start();
    }

    public static void setWhiteListThread(final Context context, final List<String> whiteListPackage,
                                          final List<String> sysWhiteList,final List<String> hideApps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setWhiteList(context,whiteListPackage,sysWhiteList,hideApps);
            }
        }).start();
    }

    /**
     * Adds into the caller's set. The GET_UNINSTALLED_PACKAGES flag also matches packages that are
     * not installed for the current user, so apps hidden earlier are still found here.
     */
    public static void getAllLauncherPackages(Context context,Set<String> allList){
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> resolveInfoList;
        PackageManager manager = context.getPackageManager();
        resolveInfoList = manager.queryIntentActivities(intent, PackageManager.GET_UNINSTALLED_PACKAGES);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            allList.add(packageName);
        }
    }

    public static void setWhiteList(final Context context,final List<String> whiteListPackage,final List<String> sysWhiteList,final List<String> hideApps) {
        // The stored ALLLIST set is extended with the current launcher packages, changed in place
        // and saved again at the end.
        Set<String> allList = SharedPreferenceUtil.getInstance(context).getStringSet(SharedPreferenceUtil.ALLLIST);
        getAllLauncherPackages(context,allList);

        List<String> visiblePackages ;
        if(whiteListPackage!=null) {
            visiblePackages=new ArrayList<String>(whiteListPackage);
        }else{
            visiblePackages=new ArrayList<String>();
        }
        // A null or empty system list falls back to the "filtersysapps" set that filterWhiteSystem
        // saved.
        if(sysWhiteList == null || sysWhiteList.size()==0){
            visiblePackages.addAll(SharedPreferenceUtil.getInstance(context).getStringSet("filtersysapps"));
        }else{
            visiblePackages.addAll(sysWhiteList);
        }

        DeviceOwnerManager dom = DeviceOwnerManager.getInstance();
        DevIdUtil.LogStr("whitelist allList.size() :"+allList.size());
        Set<String> hideList= SharedPreferenceUtil.getInstance(context).getStringSet(SharedPreferenceUtil.HIDELIST);
        DevIdUtil.LogStr("whitelist :"+hideList.toString());
        //设置白名单，非白名单都为隐藏app。
        for(String pkg:allList){
            // Example: with allList {a, b, own} and visible {a}, b is hidden while a and the app's
            // own package are shown; the own package is never hidden by this loop.
            if(!visiblePackages.contains(pkg) && !pkg.equals(context.getPackageName())) {
                boolean res = dom.setApplicationHidden(pkg,true);
                DevIdUtil.LogStr("hide pkg:"+pkg);
                // Only successful hides are recorded. Shown packages are not removed from hideList
                // here, so entries from earlier runs stay.
                if(res)
                    hideList.add(pkg);
            }else{
                dom.setApplicationHidden(pkg,false);
                DevIdUtil.LogStr("show pkg:"+pkg);

            }
        }

        //Hide the apps the strategy asks to hide
        for(String hidepkg:hideApps){
            boolean res = dom.setApplicationHidden(hidepkg,true);
            DevIdUtil.LogStr("hide pkg:"+hidepkg);
            if(res)
                hideList.add(hidepkg);
        }

        // Adding them to ALLLIST lets a later unhide pass find them.
        allList.addAll(hideApps);
        SharedPreferenceUtil.getInstance(context).setStringSet(SharedPreferenceUtil.ALLLIST,allList);
        SharedPreferenceUtil.getInstance(context).setStringSet(SharedPreferenceUtil.HIDELIST,hideList);

    }
    public static void unhideAllInstallAppsThread(final Context context,final List<String> sysApps,final List<String> hideApps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                unhideAllInstallAppsWithoutHideApps(context,sysApps,hideApps);
            }
        }).start();
    }

    /**
     * Expects array elements that are objects with an "app" key. A failing element is skipped so
     * the rest are still shown, and HIDELIST is not updated.
     */
    public static void unhideAllInstallApps(final Context context, JsonArray arr) {
        if(arr!=null){
            DeviceOwnerManager dom = DeviceOwnerManager.getInstance();
            for(int i=0;i<arr.size();i++){
                try {
                    String app = JsonUtil.getString(arr.get(i).getAsJsonObject(), "app");
                    MLog.debug("show app " + app);
                    if (!TextUtils.isEmpty(app))
                        dom.setApplicationHidden(app, false);
                }catch (Exception e){}
            }
        }
    }

    /**
     * Works over the union of launcher packages, stored ALLLIST, sysApps and the comma-separated
     * Engine.defSysApps. Every package not in hideApps is shown and has its uninstall block
     * cleared; the packages shown successfully leave HIDELIST. Then every hideApps package is
     * hidden and added to HIDELIST whatever the call returns.
     */
    public static void unhideAllInstallAppsWithoutHideApps(final Context context,final List<String> sysApps,final List<String> hideApps) {
        DeviceOwnerManager dom = DeviceOwnerManager.getInstance();
        Set<String> oldAllList = SharedPreferenceUtil.getInstance(context).getStringSet(SharedPreferenceUtil.ALLLIST);
        Set<String> hideList= SharedPreferenceUtil.getInstance(context).getStringSet(SharedPreferenceUtil.HIDELIST);
        DevIdUtil.LogStr("list :"+oldAllList.toString());
        List<String> rm = new ArrayList<>();
        Set<String> allList = new HashSet<>();
        getAllLauncherPackages(context,allList);
        if(oldAllList!=null){
            allList.addAll(oldAllList);
        }
        if(sysApps!=null){
            allList.addAll(sysApps);
        }
        allList.addAll(Arrays.asList(Engine.defSysApps.split(",")));
        boolean ret ;
        for(String pkg:allList){
            if(hideApps!=null && hideApps.contains(pkg)){
                continue;
            }
            ret = dom.setApplicationHidden(pkg,false);
            DevIdUtil.LogStr("show pkg:"+pkg+","+ret);
            if(ret){
                rm.add(pkg);
            }

            // Packages whose name contains "com.mimelix" keep their uninstall block.
            if (!pkg.contains("com.mimelix")) {
                dom.setUninstallBlocked(pkg,false);
            }
        }
        // Removals are collected during the loop and applied afterwards, so HIDELIST only loses
        // packages that were actually shown.
        for(String pkg:rm){
            hideList.remove(pkg);
        }
        if(hideApps!=null){
            for(String pkg:hideApps){
                dom.setApplicationHidden(pkg,true);
                hideList.add(pkg);
            }
        }
        DevIdUtil.LogStr("list :"+hideList.toString());
        SharedPreferenceUtil.getInstance(context).setStringSet(SharedPreferenceUtil.HIDELIST,hideList);
    }

    /**
     * Linear search: it needs every element to be an object with an "app" value and stops at the
     * first match.
     */
    public static boolean isAppInArr(JsonArray arr,String app){
        boolean res = false;
        for(int i=0;i<arr.size();i++){
            String name = JsonUtil.getString(arr.get(i).getAsJsonObject(),"app");
            if(name.equals(app)){
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns the first element whose "app" equals app, or null; the element itself is returned,
     * so the caller can remove it from the same array.
     */
    public static JsonObject getAppsIndex(JsonArray list,String app){
        JsonObject res = null;
        for(int i=0;i<list.size();i++){
            JsonObject item = list.get(i).getAsJsonObject();
            if(JsonUtil.getString(item,"app").equals(app)){
                res = item;
                break;
            }
        }
        return res;
    }

    /**
     * "del" removes an existing entry and "add" appends {app, name} only if the app is absent;
     * other events and duplicate adds leave the array as it was. The array is saved and returned
     * in every case.
     */
    public static JsonArray getLaunchAppsJson(Context context,String event,String app,String label) {
        SharedPreferenceUtil settings = SharedPreferenceUtil.getInstance(context);

        JsonArray list = settings.getJsonArray("appsarr");
        JsonObject jo = getAppsIndex(list,app);
        if(event.equals("del") && jo!=null) {
            list.remove(jo);
        }else if(event.equals("add") && jo==null){
            //add
            jo = JsonUtil.newJsonObject("app", app);
            jo.addProperty("name", label);
            list.add(jo);
        }

        settings.setJson("appsarr",list);
        return list;
    }

    /**
     * Rebuilds "appsarr" from scratch and overwrites the stored copy. An app with several launcher
     * activities appears once, because isAppInArr is checked first. Flag 0, unlike
     * getAllLauncherPackages, does not ask for uninstalled packages.
     */
    public static JsonArray getLaunchAppsJson(Context context) {
        //get apps
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> resolveInfoList;
        PackageManager manager = context.getPackageManager();
        resolveInfoList = manager.queryIntentActivities(intent, 0);
        MLog.info("getLaunchAppsJson app size" + resolveInfoList.size());

        JsonArray list = new JsonArray();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            if(!isAppInArr(list,resolveInfo.activityInfo.packageName)) {
                JsonObject obj = JsonUtil.newJsonObject("app", resolveInfo.activityInfo.packageName);

                obj.addProperty("name", resolveInfo.loadLabel(manager).toString());

                list.add(obj);
            }
        }
        SharedPreferenceUtil.getInstance(context).setJson("appsarr",list);
        return list;
    }

    /*two category
    * set all allist
    * set white list
    * */
    public static void filterWhiteSystem(Context context){
        //get apps
        Intent intent = new Intent();
        // Replaces both stored sets from the current launcher query: "filtersysapps", which
        // setWhiteList later uses as a fallback, and ALLLIST, which drops anything that was added
        // to it before.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        List<ResolveInfo> resolveInfoList;
        PackageManager manager = context.getPackageManager();
        resolveInfoList = manager.queryIntentActivities(intent, 0);

        Set<String> filtersysapps = new HashSet<>();
        Set<String> allapps = new HashSet<>();
        List<String> defSysApps = Arrays.asList(Engine.defSysApps.split(","));
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            String appName = resolveInfo.loadLabel(manager).toString();
            allapps.add(packageName);
            // An app counts when its label or its package name is one of the entries.
            if(defSysApps.contains(appName) || defSysApps.contains(packageName)){
                filtersysapps.add(packageName);
            }
        }
        // A package is stored here even when only its label matched an entry.
        SharedPreferenceUtil.getInstance(context).setStringSet("filtersysapps",filtersysapps);
        MLog.info("alllist :"+allapps.toString());
        SharedPreferenceUtil.getInstance(context).setStringSet(SharedPreferenceUtil.ALLLIST,allapps);

    }
}

/*
 * Watches package install and removal broadcasts and reports real installs and uninstalls to
 * ActionService, passing the package name and an action code. Updates that replace an existing
 * package are ignored on both paths. Any exception, for example from a missing action or data
 * string, is caught and printed rather than thrown.
 */
package com.mimelix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimelix.plugin.service.ActionService;
import com.mimelix.util.SharedPreferenceUtil;

import java.util.Set;

// 应用安装/卸载监听
public class PackageActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 接收安装广播
                String packageName = intent.getDataString().substring(
                        "package:".length());

                boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                        false);

                Set<String> applist = SharedPreferenceUtil.getInstance(context).getStringSet(SharedPreferenceUtil.ALLLIST);

                // An install is reported only when it is not a replacement and the package is
                // missing from the stored ALLLIST set, so packages already listed there are
                // skipped.
                if ((!replace) && (!applist.contains(packageName))) {
                    Intent post = new Intent(context, ActionService.class);
                    post.putExtra("app", packageName);
                    post.putExtra("action", ActionService.app_install);
                    context.startService(post);
                }


            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // 接收卸载广播
                boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                        false);
                // The data string loses its eight-character package: prefix, so
                // package:com.example.app gives com.example.app.
                String packageName = intent.getDataString().substring(
                        "package:".length());

                boolean isDataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED,false);
                // Only a full uninstall is reported: the removal must not be part of an update,
                // and the app's data must also be removed, so removals that keep data are skipped.
                if ((!replace) && isDataRemoved) {
                    Intent post = new Intent(context, ActionService.class);
                    post.putExtra("app", packageName);
                    post.putExtra("action", ActionService.app_uninstall);
                    context.startService(post);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

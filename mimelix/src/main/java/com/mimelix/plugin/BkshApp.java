/*
 * Sets up process-wide state when the application starts: it publishes itself as a static context,
 * then registers a runtime receiver for package installs and removals.
 */
package com.mimelix.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mimelix.plugin.receiver.PackageActionsReceiver;

public class BkshApp extends Application {

    /**
     * The application context, for code that runs without one of its own.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Registered here, not in the manifest: since Android 8 a manifest receiver gets no package broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(new PackageActionsReceiver(), filter);
    }
}

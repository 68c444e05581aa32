package com.mimelix.plugin;

import android.app.Application;
import android.content.Context;

public class BkshApp extends Application {

    /**
     * The application context, for code that runs without one of its own.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}

package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/**
 * Stand-in for the plug-in framework's activity base class (the framework is not served): a plain
 * Activity, so the plug-in's screens run as ordinary activities of this app.
 */
public class PluginActivity extends Activity {
}

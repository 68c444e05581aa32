/*
 * Holds a package name, a display label and the on or off state of the row's switch. Each is read
 * and set through its own accessor, and no value is checked.
 */
package com.mimelix.plugin.deviceowner;

/** An installed app as a row of the study-period app list. */
public class BkAppInfo {

    private String packageName;
    private String appName;
    private boolean switchOn;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}

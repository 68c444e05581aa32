/*
 * A serialisable policy record, one per mode, with the mode chosen from the STRATEGYMODE
 * constants. It holds a begin and end time, a duration, two type flags and, for study mode, a list
 * of App entries. Instances are filled through the setters, then carried in StrategySubmit and
 * read back from StrategyGet.
 */
package com.mimelix.plugin.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of the family policy: the disable window, the play time or a study period with its
 * apps. Sent to the server as JSON and passed between screens as a Serializable extra.
 */
public class Strategy implements Serializable {

    /**
     * These are the values of strategyMode; the setter accepts any int, so checking the range is
     * left to callers.
     */
    public static final int STRATEGYMODE_DISABLE = 0;
    public static final int STRATEGYMODE_STUDY = 1;
    public static final int STRATEGYMODE_PLAY = 2;

    public int strategyId;
    public int appEnableCount;
    private int strategyMode;
    private String beginTime;
    private String endTime;
    /** seconds */
    private int duration;
    private int muteType;
    private int uninstallType;
    /**
     * Starts as an empty list rather than null, so a new Strategy can be iterated at once;
     * setAppList may still replace it with null.
     */
    private List<App> appList = new ArrayList<>();

    public int getStrategyMode() {
        return strategyMode;
    }

    public void setStrategyMode(int strategyMode) {
        this.strategyMode = strategyMode;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMuteType() {
        return muteType;
    }

    public void setMuteType(int muteType) {
        this.muteType = muteType;
    }

    public int getUninstallType() {
        return uninstallType;
    }

    public void setUninstallType(int uninstallType) {
        this.uninstallType = uninstallType;
    }

    public List<App> getAppList() {
        return appList;
    }

    public void setAppList(List<App> appList) {
        this.appList = appList;
    }

    /** An app of a study period and whether it may be used then. */
    public class App implements Serializable {
        public String app;
        public String name;
        public boolean enable;

        public void setApp(String app) {
            this.app = app;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}

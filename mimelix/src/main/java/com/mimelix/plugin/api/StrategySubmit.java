/*
 * Request body for a policy submission, built through setters only, that pairs the device id with
 * its Strategy records.
 */
package com.mimelix.plugin.api;

import java.util.List;

/** The policy the child side submits: the device and its strategies. */
public class StrategySubmit {

    private String did;
    private List<Strategy> list;

    public void setDid(String did) {
        this.did = did;
    }

    public void setList(List<Strategy> list) {
        this.list = list;
    }
}

/*
 * Reply shape for a policy fetch: the status code, and a data part with the apply id and the list
 * of submitted strategies.
 */
package com.mimelix.plugin.api;

import java.util.List;

/** The server's reply with the submitted policy; code "0" when there is one. */
public class StrategyGet {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public String applyId;
        private List<Strategy> strategyList;

        public List<Strategy> getStrategyList() {
            return strategyList;
        }
    }
}

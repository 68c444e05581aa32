/*
 * Reply shape for policy calls whose only content is the status code.
 */
package com.mimelix.plugin.api;

/** A plain server reply; code "0" means done. */
public class StrategyResponse {

    private String code;

    public String getCode() {
        return code;
    }
}

/*
 * Holds the result of one feature probe: the feature name, the state read after enabling it and
 * after disabling it, and an availability flag derived from the two.
 */
package com.mimelix.plugin.deviceowner;

public class DoMethod {

    private String methodName;
    private boolean firstStatus;
    private boolean secondStatus;
    private boolean availability;



    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public boolean isFirstStatus() {
        return firstStatus;
    }

    public void setFirstStatus(boolean firstStatus) {
        this.firstStatus = firstStatus;
    }

    public boolean isSecondStatus() {
        return secondStatus;
    }

    public void setSecondStatus(boolean secondStatus) {
        this.secondStatus = secondStatus;
        // Availability is computed from firstStatus as it is at this moment, so setFirstStatus
        // must be called first. For example, true then false gives available, while false then
        // false gives unavailable. setAvailability can later override the value.
        availability = secondStatus != firstStatus;
    }

    public boolean isAvailability() {
        return availability;
    }

    public void setAvailability(boolean availability) {
        this.availability = availability;
    }
}

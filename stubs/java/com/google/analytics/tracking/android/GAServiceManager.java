/*
 * Stand-in for Google Analytics v2's GAServiceManager (stubs/, see README): keeps the dispatch
 * period; hits stay with their Tracker.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public int getDispatchPeriod() {
        return dispatchPeriod;
    }

    public void setDispatchPeriod(int seconds) {
        // Only stores the value; the library's manager also schedules periodic dispatch at this
        // interval.
        dispatchPeriod = seconds;
    }
}

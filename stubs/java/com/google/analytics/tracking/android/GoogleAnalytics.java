/*
 * Stand-in for Google Analytics v2's GoogleAnalytics (stubs/, see README): hands out one Tracker
 * per tracking id. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
    private Tracker defaultTracker;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            // The context is ignored; the library keeps the application context for sending hits.
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(this, trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    synchronized void closeTracker(Tracker tracker) {
        trackers.remove(tracker.getTrackingId());
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }
}

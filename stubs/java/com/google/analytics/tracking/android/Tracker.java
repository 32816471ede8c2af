/*
 * Stand-in for Google Analytics v2's Tracker (stubs/, see README): keeps the hits it is given,
 * in order, until it is closed.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final List<String> hits = new ArrayList<String>();
    private boolean closed;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public synchronized List<String> getHits() {
        return new ArrayList<String>(hits);
    }

    public void trackView(String screen) {
        hit("view:" + screen);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        hit("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    void trackException(String description) {
        hit("exception:" + description);
    }

    /** A closed tracker takes no more hits; getTracker hands out a new one for its id. */
    public synchronized void close() {
        closed = true;
        analytics.closeTracker(this);
    }

    private synchronized void hit(String hit) {
        if (closed) {
            throw new IllegalStateException("tracker closed");
        }
        // Hits only pile up in memory and are never sent or trimmed, unlike the library, which
        // queues them for dispatch.
        hits.add(hit);
    }
}

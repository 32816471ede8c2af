/*
 * Stand-in for Google Analytics v2's ExceptionReporter (stubs/, see README): records an uncaught
 * exception with the tracker, then hands it on to the handler it replaced.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager manager,
            Thread.UncaughtExceptionHandler original, Context context) {
        // The manager and context are ignored, so nothing is dispatched before the handler is
        // chained; the library's reporter dispatches through the manager first.
        this.tracker = tracker;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            tracker.trackException(String.valueOf(throwable));
        } catch (Exception e) {
        }
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}

// Stand-in for Google Analytics v2's Tracker, handed out by EasyTracker: records nothing.
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void setCustomDimension(int index, String value) {
    }

    public void setCustomMetric(int index, Long value) {
    }
}

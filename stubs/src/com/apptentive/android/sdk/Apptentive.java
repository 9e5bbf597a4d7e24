// Stand-in for the Apptentive feedback SDK: records nothing; no survey or rating flow is ever available.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Apptentive {

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void logSignificantEvent(Context context) {
    }

    public static boolean showRatingFlowIfConditionsAreMet(Activity activity) {
        return false;
    }

    public static boolean isSurveyAvailable(Context context, String... tags) {
        return false;
    }

    /**
     * Returns false and never calls the listener, whereas the real SDK shows the survey and
     * reports its end through onSurveyFinished.
     */
    public static boolean showSurvey(Activity activity, OnSurveyFinishedListener listener, String... tags) {
        return false;
    }

    public interface OnSurveyFinishedListener {
        void onSurveyFinished(boolean completed);
    }
}

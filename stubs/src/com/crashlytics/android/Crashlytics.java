// Stand-in for Crashlytics: reports no crash anywhere.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}

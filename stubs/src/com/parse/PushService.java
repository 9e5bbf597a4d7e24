// Stand-in for the Parse SDK's PushService: keeps the channels subscribed to; no push arrives.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {
    private static final Set<String> subscriptions = new LinkedHashSet<String>();

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls, int icon) {
        subscriptions.add(channel);
    }

    public static Set<String> getSubscriptions(Context context) {
        return subscriptions;
    }
}

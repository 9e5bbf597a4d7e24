// Stand-in for the Parse SDK's Parse (com.parse): no Parse service is contacted.
package com.parse;

import android.content.Context;

public class Parse {

    public static void initialize(Context context, String applicationId, String clientKey) {
    }
}

// Stand-in for the com.dh SDK's event upload: each event is logged at its level instead of uploaded.
package com.dh.log;

import android.util.Log;

public class DHLogger {

    private static final String TAG = "DHLogger";

    public static void d(String event, String code, String json) {
        Log.d(TAG, event + " " + code + " " + json);
    }

    public static void e(String event, String code, String json) {
        Log.e(TAG, event + " " + code + " " + json);
    }
}

// Stand-in for the com.dh sign-in and billing SDK's entry point (the SDK is not rebuilt here).
// It answers through the callback on the calling thread; query reads the app manifest's meta-data.
package com.dh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;

public class DHSDKHelper {

    static final int INIT = 0;
    static final int LOGIN = 1;
    static final int PAY = 2;
    static final int EXIT = 3;
    static final int LOGOUT = 4;
    static final int LINKACCOUNT = 23;

    private static final DHSDKHelper instance = new DHSDKHelper();
    private static Context context;
    private final DHPlatform platform = new DHPlatform();

    public static DHSDKHelper getInstance() {
        return instance;
    }

    public void init(Activity activity, IDHSDKCallback callback) {
        context = activity.getApplicationContext();
        callback.onDHSDKResult(INIT, 0, "");
    }

    /** Answers as if the player confirmed the exit. */
    public void exit(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(EXIT, 0, "");
    }

    public DHPlatform getPlatform() {
        return platform;
    }

    /** The text of the app manifest's meta-data of that name, or null where there is none. */
    public static String query(String name) {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

// Stand-in for the com.dh SDK's result callback (the SDK is not rebuilt here).
package com.dh.callback;

public interface IDHSDKCallback {

    void onDHSDKResult(int type, int code, String data);
}

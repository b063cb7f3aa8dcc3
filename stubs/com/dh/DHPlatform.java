// Stand-in for the com.dh SDK's platform (sign-in, billing, float menu, role info): not rebuilt here.
// Sign-in is a guest sign-in made on the spot; billing answers unpaid unless a test calls setPaid(true).
package com.dh;

import android.app.Activity;
import android.util.Log;

import com.dh.callback.IDHSDKCallback;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DHPlatform {

    private static final String TAG = "DHPlatform";
    private final String guestId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
    private boolean paid;

    public void login(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKHelper.LOGIN, 0, guestSignIn("login"));
    }

    public void link(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKHelper.LINKACCOUNT, 0, guestSignIn("link"));
    }

    public void logout(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKHelper.LOGOUT, 0, "");
    }

    public void showFloat(Activity activity) {
        Log.i(TAG, "float menu shown");
    }

    public void hideFloat(Activity activity) {
        Log.i(TAG, "float menu hidden");
    }

    public void pay(Activity activity, String orderJson, IDHSDKCallback callback) {
        Log.i(TAG, "pay order: " + orderJson);
        callback.onDHSDKResult(DHSDKHelper.PAY, paid ? 0 : 1, "");
    }

    /** For tests only: makes later pay calls answer paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setGameUserInfo(Activity activity, String type, String json) {
        Log.i(TAG, "setGameUserInfo " + type + ": " + json);
    }

    private String guestSignIn(String action) {
        String token = UUID.randomUUID().toString();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject jo = new JsonObject();
        jo.addProperty("logintype", "guest");
        jo.addProperty("accountid", guestId);
        jo.addProperty("account", "guest" + guestId);
        jo.addProperty("token", token);
        jo.addProperty("sign", md5(guestId + token + timestamp));
        jo.addProperty("timestamp", timestamp);
        Log.i(TAG, action + " answer: " + jo);
        return jo.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

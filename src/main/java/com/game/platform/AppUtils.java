/*
 * Static helpers for the game's Android side: clipboard read and write, a device description
 * string, conversion between flat string maps and JSON text, and saving a Bitmap to a file. The
 * clipboard helpers reach the system service through PlatformDianhun.getGameActivity(), so
 * PlatformDianhun.initPlatform or setCurrentActivity must have stored an activity before they are
 * called. HashMapToJSONString and JSONStringToHashMap mirror each other: a String-to-String map
 * becomes a JSON object string, and a JSON object string becomes a map with every value as text.
 */
package com.game.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * 获取剪切版里面的内容
     */
    public static String getClipText() {
        ClipboardManager clip = (ClipboardManager) PlatformDianhun.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // A clipboard with no text gives null here, which is returned as an empty string so
        // callers never get null.
        CharSequence text = clip.getText();
        return text == null ? "" : text.toString();
    }

    /** 设置剪切板内容   */
    public static void setClipText(final String content) {

        // The write is posted to the UI thread; called from another thread it happens later, so a
        // getClipText right after it may still read the old text.
        PlatformDianhun.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clip = (ClipboardManager) PlatformDianhun.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(content);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /** 获取手机型号，品牌，android版本号  */
    public static String getDeviceInfo() {
        // Fields are joined with pipes in brand, model, release order, so brand X, model Y and
        // release 10 give "X|Y|10".
        String info = Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
        Log.i("AppUtils", "info:" + info);
        return info;
    }

    /**  android手机 是否支持多点触摸  */
    public static void setMultipleTouch(final String isMultipleTouch) {
        PlatformDianhun.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("AppUtils", "setMultipleTouch OK!");
                    isMultipleTouch.equals("true");
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null map gives "{}"; an entry whose put throws JSONException is skipped and the remaining
     * entries still go in.
     */
    public static String HashMapToJSONString(HashMap<String , String> hashMap) {
        JSONObject jsonObject = new JSONObject();

        if (hashMap != null) {
            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    public static HashMap<String , String> JSONStringToHashMap(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            // Unparseable text is caught and leaves jsonObject null, which makes the method return
            // an empty map below.
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String tmp = null;
        HashMap<String , String> hashMap = new HashMap<>();
        if(jsonObject == null)
            return hashMap;
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // getString coerces non-string values to their text form, so a JSON number 5 comes
                // back as "5".
                tmp = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hashMap.put(key, tmp);
        }

        return hashMap;
    }

    public static boolean SaveBitmapTo(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format;
        // The extension test is case-sensitive: "a.png" saves as PNG and "a.jpg" as JPEG, while
        // "a.PNG" or "a.jpeg" return false before the disk is touched.
        if (path.endsWith(".png"))
            format = Bitmap.CompressFormat.PNG;
        else if(path.endsWith(".jpg"))
            format = Bitmap.CompressFormat.JPEG;
        else
            return false;
        File file = new File(path);

        try {
            // A missing file gets its parent directories and an empty file created; an existing
            // one is deleted and recreated, and if that delete fails only an error is logged and
            // the old file is truncated when the stream opens.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                if (file.delete()) {
                    file.createNewFile();
                } else {
                    Log.e("AppUtils", "error on delete action");
                }
            }
            if (file.canRead() && file.canWrite()) {
                Log.i("AppUtils", "permission OK!");
            } else {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
        boolean saved = bitmap.compress(format, 100, outputStream);

        try {
            // A flush failure marks the result false but still goes on to close the stream; a
            // close failure returns false outright.
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return saved;
    }

}

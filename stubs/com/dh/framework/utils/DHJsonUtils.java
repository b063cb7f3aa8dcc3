// Small replacement for the com.dh SDK's JSON helper, through Gson.
package com.dh.framework.utils;

import com.google.gson.Gson;

public class DHJsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}

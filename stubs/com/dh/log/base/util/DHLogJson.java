// Small replacement for the com.dh SDK's event log body: {"log": text}.
package com.dh.log.base.util;

import com.google.gson.JsonObject;

public class DHLogJson {

    private final JsonObject json = new JsonObject();

    public static DHLogJson Json() {
        return new DHLogJson();
    }

    public DHLogJson log(String text) {
        json.addProperty("log", text);
        return this;
    }

    public String toJson() {
        return json.toString();
    }
}

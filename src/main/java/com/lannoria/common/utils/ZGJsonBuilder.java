/*
 * Builds a JSONObject by chained add calls; a put that throws is printed and skipped, and build
 * returns the same object each time.
 */
package com.lannoria.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZGJsonBuilder {
    private final JSONObject mJson = new JSONObject();

    public ZGJsonBuilder add(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject build() {
        return mJson;
    }
}

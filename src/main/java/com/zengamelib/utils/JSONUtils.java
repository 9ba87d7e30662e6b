/*
 * Parses text to a JSONObject without throwing. Empty, null or malformed text, and also a JSON
 * array such as "[1]", all give null.
 */
package com.zengamelib.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * The text as a JSONObject, null for empty or bad text.
     */
    public static JSONObject string2JSON(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}

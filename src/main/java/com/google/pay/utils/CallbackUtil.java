/*
 * Builds the JSON reply and hands it to the JavaScript callback in one step. Both shaped overloads
 * funnel into the JSONObject overload, which passes the object on unchanged, so a caller can also
 * send any shape of its own.
 */
package com.google.pay.utils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Answers JavaScript in the module's reply shapes: {"code":…,"data":…}, optionally with the
 * billing response code as "errorCode".
 */
public class CallbackUtil {

    public static void handleCallback(UniJSCallback callback, int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("data", msg);
        handleCallback(callback, jsonObject);
    }

    public static void handleCallback(UniJSCallback callback, int code, int errorCode, String msg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        // errorCode sits beside code and data; only this overload adds it, so replies from the
        // other overload never carry the key.
        jsonObject.put("errorCode", errorCode);
        jsonObject.put("data", msg);
        handleCallback(callback, jsonObject);
    }

    public static void handleCallback(UniJSCallback callback, JSONObject jsonObject) {
        callback.invoke(jsonObject);
    }
}

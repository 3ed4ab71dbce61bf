// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The deferred link that Facebook's server holds for this install is the JSON in the system
 * property "facebook.deferredAppLink"; without it there is none.
 */
public class AppLinkData {
    private final JSONObject data;

    private AppLinkData(JSONObject data) {
        this.data = data;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        AppLinkData appLinkData = null;
        String json = System.getProperty("facebook.deferredAppLink");
        if (json != null) {
            try {
                appLinkData = new AppLinkData(new JSONObject(json));
            } catch (JSONException e) {
                // Unreadable data counts as no deferred link.
            }
        }
        AppLinkData fetched = appLinkData;
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(fetched));
    }

    public boolean isAutoAppLink() {
        return data.optBoolean("is_auto_applink");
    }

    public String getRef() {
        return data.optString("ref", null);
    }

    public String getPromotionCode() {
        return data.optString("promo_code", null);
    }

    public Uri getTargetUri() {
        String targetUrl = data.optString("target_url", null);
        return targetUrl != null ? Uri.parse(targetUrl) : null;
    }

    public JSONObject getAppLinkData() {
        return data;
    }

    public Bundle getRefererData() {
        return toBundle(data.optJSONObject("referer_data"));
    }

    public Bundle getArgumentBundle() {
        return toBundle(data.optJSONObject("extras"));
    }

    private static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // Strings, numbers and booleans are Serializable and kept as they are; a nested object
            // or array, and JSON null, become their text, where the Facebook SDK turns nested
            // objects into Bundles.
            if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}

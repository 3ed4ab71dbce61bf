// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

/** Keeps one callback per request code; a later registration replaces the earlier. */
public final class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * Holds fewer values than the Facebook SDK's enum.
     */
    public enum RequestCodeOffset {
        Login, Share, Message;

        public int toRequestCode() {
            return FacebookSdk.getCallbackRequestCodeOffset() + ordinal();
        }
    }
}

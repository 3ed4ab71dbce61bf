// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Opens the stand-in share screen. Its result: RESULT_OK shares (post id from a "postId" extra),
 * unless an "error" extra says why not; any other code cancels.
 */
public class ShareDialog {
    private final Activity activity;
    private final int requestCode;

    public ShareDialog(Activity activity) {
        this(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    ShareDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            String error = data != null ? data.getStringExtra("error") : null;
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(new FacebookException(error));
            } else {
                callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("postId") : null));
            }
            return true;
        });
    }

    /**
     * The content is ignored in this stub, and the screen opens with no extras, while the SDK's
     * dialog presents the content it is given.
     */
    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), requestCode);
    }
}

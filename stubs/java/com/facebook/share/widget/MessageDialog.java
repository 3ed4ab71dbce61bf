// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

/** The stand-in Messenger share screen: answers as the share screen does, under its own code. */
public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode());
    }
}

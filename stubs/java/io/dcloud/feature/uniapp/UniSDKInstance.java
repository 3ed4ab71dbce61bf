// Stand-in for the uni-app runtime, which loads the plug-ins and is served by no registry.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** One page instance of the runtime, as the modules see it. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** A path without a scheme becomes a file Uri; any other Uri is handed back as it is. */
    public Uri rewriteUri(Uri uri, String type) {
        return uri.getScheme() == null ? Uri.fromFile(new File(uri.toString())) : uri;
    }
}

// Stand-in for the uni-app runtime, which loads the plug-ins and is served by no registry.
package io.dcloud.feature.uniapp;

import android.app.Application;

/** A plug-in's app hook, which the runtime calls when the app starts. */
public interface UniAppHookProxy {
    void onCreate(Application application);
}

// Stand-in for the uni-app runtime, which loads the plug-ins and is served by no registry.
package io.dcloud.feature.uniapp.bridge;

/** Answers JavaScript with one value. */
public interface UniJSCallback {
    void invoke(Object data);
}

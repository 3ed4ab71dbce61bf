// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** The SDK's switches, kept as they are set. */
public final class FacebookSdk {
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 64206;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.of(LoggingBehavior.DEVELOPER_ERRORS);
    private static boolean isDebugEnabled;
    private static boolean autoInitEnabled = true;
    private static boolean fullyInitialized;
    private static boolean autoLogAppEventsEnabled = true;
    private static boolean advertiserIDCollectionEnabled = true;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void clearLoggingBehaviors() {
        loggingBehaviors.clear();
    }

    public static Set<LoggingBehavior> getLoggingBehaviors() {
        return Collections.unmodifiableSet(loggingBehaviors);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    /**
     * Only raises a flag here, where the Facebook SDK also starts its full initialization.
     */
    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static boolean isFullyInitialized() {
        return fullyInitialized;
    }

    /**
     * Setters here keep the value only in memory; the Facebook SDK saves these user settings on
     * the device.
     */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }

    public static int getCallbackRequestCodeOffset() {
        return CALLBACK_REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }
}

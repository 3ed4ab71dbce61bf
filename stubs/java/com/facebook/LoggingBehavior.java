// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook;

/**
 * Fewer values than the Facebook SDK's.
 */
public enum LoggingBehavior {
    DEVELOPER_ERRORS, APP_EVENTS, REQUESTS
}

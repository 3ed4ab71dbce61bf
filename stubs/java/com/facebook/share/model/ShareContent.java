// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

/** What a share dialog shows. */
public abstract class ShareContent {
}

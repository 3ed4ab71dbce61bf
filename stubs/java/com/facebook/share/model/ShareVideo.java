// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
    private Uri localUrl;

    public static final class Builder {
        private final ShareVideo built = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            built.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return built;
        }
    }
}

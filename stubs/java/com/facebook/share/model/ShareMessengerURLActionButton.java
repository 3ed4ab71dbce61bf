// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerURLActionButton {
    private String title;
    private Uri url;

    public static final class Builder {
        private final ShareMessengerURLActionButton built = new ShareMessengerURLActionButton();

        public Builder setTitle(String title) {
            built.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            built.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return built;
        }
    }
}

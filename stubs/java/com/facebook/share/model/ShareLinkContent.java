// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private Uri contentUrl;
    private String quote;

    public static final class Builder {
        private final ShareLinkContent built = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            built.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            built.quote = quote;
            return this;
        }

        /**
         * Unlike the SDK, which builds a new object, build returns the one object that later
         * setter calls keep changing.
         */
        public ShareLinkContent build() {
            return built;
        }
    }
}

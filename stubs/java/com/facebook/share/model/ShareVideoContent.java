// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    private ShareVideo video;

    public static final class Builder {
        private final ShareVideoContent built = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            built.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return built;
        }
    }
}

// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public static final class Builder {
        private final SharePhotoContent built = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            built.photos.add(photo);
            return this;
        }

        /**
         * Unlike the SDK, build returns the same object, so photos added afterwards still land in
         * it.
         */
        public SharePhotoContent build() {
            return built;
        }
    }
}

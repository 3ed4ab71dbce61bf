// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private Bitmap bitmap;

    public static final class Builder {
        private final SharePhoto built = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            built.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return built;
        }
    }
}

// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

/**
 * Messenger template share content; build() returns the builder's one object, where the SDK makes
 * a new one.
 */
public final class ShareMessengerGenericTemplateContent extends ShareContent {
    private String pageId;
    private ShareMessengerGenericTemplateElement genericTemplateElement;

    public static final class Builder {
        private final ShareMessengerGenericTemplateContent built = new ShareMessengerGenericTemplateContent();

        public Builder setPageId(String pageId) {
            built.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement genericTemplateElement) {
            built.genericTemplateElement = genericTemplateElement;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return built;
        }
    }
}

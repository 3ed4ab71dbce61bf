// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook.share.model;

import java.util.List;

public final class ShareMessengerGenericTemplateElement {
    private String title;
    private List<ShareMessengerURLActionButton> buttons;

    public static final class Builder {
        private final ShareMessengerGenericTemplateElement built = new ShareMessengerGenericTemplateElement();

        public Builder setTitle(String title) {
            built.title = title;
            return this;
        }

        public Builder setButtons(List<ShareMessengerURLActionButton> buttons) {
            built.buttons = buttons;
            return this;
        }

        public ShareMessengerGenericTemplateElement build() {
            return built;
        }
    }
}

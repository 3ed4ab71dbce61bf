// Stand-in for the Play Billing library and Google Play, which cannot be had here (see README).
package com.android.billingclient.api;

public final class InAppMessageParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Ignores the category, which Play Billing would record.
         */
        public Builder addInAppMessageCategoryToShow(int inAppMessageCategoryId) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}

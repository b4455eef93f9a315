/*
 * Stand-in for the Facebook SDK's app-invite content: holds the app link its builder set.
 */
package com.facebook.share.model;

public class AppInviteContent {
    private String mApplinkUrl;

    public String getApplinkUrl() {
        return mApplinkUrl;
    }

    public static class Builder {
        private final AppInviteContent mContent = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) {
            mContent.mApplinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return mContent;
        }
    }
}

/*
 * Stand-in for the Facebook SDK's app-invite content: holds the app link its builder set.
 */
package com.facebook.share.c;

public class a_2 {
    private String mAppLinkUrl;

    public String getAppLinkUrl() {
        return mAppLinkUrl;
    }

    public static class b_2 {
        private final a_2 mContent = new a_2();

        public b_2 g(String appLinkUrl) {
            mContent.mAppLinkUrl = appLinkUrl;
            return this;
        }

        public a_2 f() {
            return mContent;
        }
    }
}

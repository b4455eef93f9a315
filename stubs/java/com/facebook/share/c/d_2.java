/*
 * Stand-in for the Facebook SDK's game-request content: holds what its builder set.
 */
package com.facebook.share.c;

public class d_2 {
    private String mMessage;
    private String mTitle;
    private d_3 mFilter;

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public enum d_3 {
        APP_NON_USERS
    }

    public static class c_2 {
        private final d_2 mContent = new d_2();

        public c_2 l(String message) {
            mContent.mMessage = message;
            return this;
        }

        public c_2 m(String title) {
            mContent.mTitle = title;
            return this;
        }

        public c_2 k(d_3 filter) {
            mContent.mFilter = filter;
            return this;
        }

        public d_2 j() {
            return mContent;
        }
    }
}

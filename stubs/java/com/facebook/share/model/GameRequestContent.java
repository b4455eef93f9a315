/*
 * Stand-in for the Facebook SDK's game-request content: holds what its builder set.
 */
package com.facebook.share.model;

public class GameRequestContent {
    private String mMessage;
    private String mTitle;
    private Filters mFilters;

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only APP_NON_USERS exists here; the SDK's Filters also has APP_USERS.
     */
    public enum Filters {
        APP_NON_USERS
    }

    public static class Builder {
        private final GameRequestContent mContent = new GameRequestContent();

        public Builder setMessage(String message) {
            mContent.mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mContent.mTitle = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mContent.mFilters = filters;
            return this;
        }

        public GameRequestContent build() {
            return mContent;
        }
    }
}

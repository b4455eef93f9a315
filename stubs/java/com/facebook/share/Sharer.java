/*
 * Stand-in for the Facebook SDK's sharer: its Result holds the post id the share screen
 * answered.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }
    }
}

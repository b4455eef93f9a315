/*
 * Stand-in for the Facebook SDK's share result: holds the post id the share screen answered.
 */
package com.facebook.share;

public class a_2 {
    private final String mPostId;

    public a_2(String postId) {
        mPostId = postId;
    }
}

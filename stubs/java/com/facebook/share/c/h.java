/*
 * Stand-in for the Facebook SDK's link share content: holds the link its builder set.
 */
package com.facebook.share.c;

import android.net.Uri;

public class h {
    private Uri mLink;

    public Uri getLink() {
        return mLink;
    }

    public static class b_2 {
        private final h mContent = new h();

        public b_2 h(Uri link) {
            mContent.mLink = link;
            return this;
        }

        public h r() {
            return mContent;
        }
    }
}

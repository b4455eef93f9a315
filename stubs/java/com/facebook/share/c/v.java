/*
 * Stand-in for the Facebook SDK's photo share content: holds the photos its builder added.
 */
package com.facebook.share.c;

import java.util.ArrayList;
import java.util.List;

public class v {
    private final List<u> mPhotos = new ArrayList<>();

    public static class b_2 {
        private final v mContent = new v();

        public b_2 o(u photo) {
            mContent.mPhotos.add(photo);
            return this;
        }

        public v q() {
            return mContent;
        }
    }
}

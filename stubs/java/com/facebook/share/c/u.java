/*
 * Stand-in for the Facebook SDK's shared photo: holds the bitmap its builder set.
 */
package com.facebook.share.c;

import android.graphics.Bitmap;

public class u {
    private Bitmap mBitmap;

    public static class b_2 {
        private final u mPhoto = new u();

        public b_2 o(Bitmap bitmap) {
            mPhoto.mBitmap = bitmap;
            return this;
        }

        public u i() {
            return mPhoto;
        }
    }
}

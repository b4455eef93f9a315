/*
 * Stand-in for the Facebook SDK's photo share content: holds the photos its builder added.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> mPhotos = new ArrayList<>();

    public static class Builder {
        private final SharePhotoContent mContent = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            mContent.mPhotos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return mContent;
        }
    }
}

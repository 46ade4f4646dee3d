// Stand-in for the Facebook share SDK's com.facebook.share.model.ShareMediaContent with its
// Builder: a list of photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent extends ShareContent {
    private final List<SharePhoto> media;

    private ShareMediaContent(Builder builder) {
        this.media = new ArrayList<SharePhoto>(builder.media);
    }

    public static final class Builder {
        private final List<SharePhoto> media = new ArrayList<SharePhoto>();

        public Builder addMedium(SharePhoto medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}

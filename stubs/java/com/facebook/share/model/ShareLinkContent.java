// Stand-in for the Facebook share SDK's com.facebook.share.model.ShareLinkContent (the code only
// asks whether it can be shown).
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent() {
    }
}

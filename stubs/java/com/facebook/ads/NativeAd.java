// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (4.x API): loadAd answers
// with a plain house ad built locally (no image URLs), posted to the main thread; nothing is sent
// anywhere. A click on the view given to registerViewForInteraction reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /** A house ad has no rating. */
    public static class Rating {
    }

    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Always reports onAdLoaded with built-in text and never onError, while Audience Network
        // fetches an ad and can fail, for example with no fill.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public String getAdTitle() {
        return loaded ? "Wish Time" : null;
    }

    public String getAdBody() {
        return loaded ? "Make a wish and share it with the world." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Wishes from people near you" : null;
    }

    public Image getAdCoverImage() {
        // Images here carry a null URL, so getUrl gives null where the real SDK gives an image
        // address.
        return loaded ? new Image(null) : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(null) : null;
    }

    public Image getAdChoicesIcon() {
        return loaded ? new Image(null) : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}

/*
 * Builds a small ad row inside a LinearLayout: it requests a Facebook native ad and fills the row
 * once the ad arrives. The two-argument constructor inflates the layout, finds the child views and
 * calls loadAd. The SDK then calls onAdLoaded on this listener, which logs an analytics event and
 * hands the stored nativeAd to bindAd. bindAd makes the row visible, copies the title, body and
 * call-to-action text into the views, loads the cover, icon and choices images through Picasso,
 * and registers the layout for ad interaction. Load errors and clicks arrive but are ignored.
 */
package com.belteza.timelock.business.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.belteza.wishtime.R;

/**
 * 文件描述：设置界面底部小广告
 */

public class AdSettingBottom extends LinearLayout implements AdListener {
    private Context context;

    /**
     * The current request. loadAd replaces it on each call, and onAdLoaded binds this field, not
     * the Ad argument.
     */
    private NativeAd nativeAd;

    private ImageView backgroundView;
    private ImageView iconView;

    private TextView titleView;
    private TextView descView;

    private Button ctaButton;
    private ImageView choicesView;

    public AdSettingBottom(Context context) {
        super(context);
        this.context = context;
    }

    public AdSettingBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with attachToRoot set to true, so the ad_bottom views become children of this
        // layout and the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.ad_bottom, this, true);
        iconView = (ImageView) this.findViewById(R.id.ad_icon);
        backgroundView = (ImageView) this.findViewById(R.id.ad_bg);
        choicesView = (ImageView) this.findViewById(R.id.ad_choices);
        titleView = (TextView) this.findViewById(R.id.ad_text);
        descView = (TextView) this.findViewById(R.id.ad_desc);
        ctaButton = (Button) this.findViewById(R.id.ad_open);
        // Starts the request at construction. The views must be looked up first because the load
        // callback writes into them.
        loadAd();
    }

    private void bindAd(NativeAd nativeAd) {
        if (null != nativeAd) {
            // Drops any earlier view registration before the ad is bound, so the registration at
            // the end is the only one.
            nativeAd.unregisterView();
        }

        // The row is shown here, once loaded ad content is being bound.
        this.setVisibility(View.VISIBLE);
        String title = nativeAd.getAdTitle();
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        nativeAd.getAdIcon();
        nativeAd.getAdSocialContext();
        String callToAction = nativeAd.getAdCallToAction();
        String body = nativeAd.getAdBody();
        nativeAd.getAdStarRating();
        NativeAd.Image iconImage = nativeAd.getAdIcon();
        NativeAd.Image choicesImage = nativeAd.getAdChoicesIcon();

        // Each image is fetched only when the ad supplies it with a URL. Otherwise the image view
        // keeps what the layout gave it.
        if (cover != null && cover.getUrl() != null) {
            Picasso.with(context).load(cover.getUrl()).into(backgroundView);
        }
        titleView.setText(title);
        descView.setText(body);
        ctaButton.setText(callToAction);
        if (iconImage != null && iconImage.getUrl() != null) {
            Picasso.with(context).load(iconImage.getUrl()).into(iconView);
        }
        if (choicesImage != null && choicesImage.getUrl() != null) {
            Picasso.with(context).load(choicesImage.getUrl()).into(choicesView);
        }
        // Registers this whole layout, not only the call-to-action button, with the ad.
        nativeAd.registerViewForInteraction(this);
    }

    public void loadAd() {
        // Each call creates a fresh NativeAd and replaces the field. Results arrive later through
        // this class's listener methods.
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        FlurryAgent.logEvent("ad_clock_death_succ");
        bindAd(nativeAd);
    }

    /**
     * Load failures are ignored, so the row stays as it was before the request.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}

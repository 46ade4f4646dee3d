/*
 * Inflates a layout of icon, cover, AdChoices, title, description and button views into a
 * LinearLayout, then fills them from a Facebook native ad once it loads. Only the attribute-set
 * constructor starts a load; the one-argument constructor waits for an explicit loadAd call. When
 * the SDK reports the load, the view becomes visible and the text is set at once. Picasso fetches
 * each image asynchronously, and the whole view is registered as the ad's interaction surface.
 * Clicks and errors are ignored.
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
import com.belteza.wishtime.R;

public class AdArticleBottom extends LinearLayout implements AdListener {

	private ImageView iconView;
	private ImageView bgView;
	private ImageView choicesView;
	private TextView titleView;
	private TextView descView;
	private Button openButton;
	private Context context;
	private NativeAd nativeAd;

	/**
	 * Inflates the views but starts no load, so callers must call loadAd themselves.
	 */
	public AdArticleBottom(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AdArticleBottom(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initViews();
		loadAd();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.ad_bottom, this, true);
		iconView = (ImageView) findViewById(R.id.ad_icon);
		bgView = (ImageView) findViewById(R.id.ad_bg);
		choicesView = (ImageView) findViewById(R.id.ad_choices);
		titleView = (TextView) findViewById(R.id.ad_text);
		descView = (TextView) findViewById(R.id.ad_desc);
		openButton = (Button) findViewById(R.id.ad_open);
	}

	public void loadAd() {
		// Each call replaces nativeAd with a new ad object for the fixed placement string.
		nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID_ARTICLE_BOTTOM");
		nativeAd.setAdListener(this);
		// MediaCacheFlag.ALL asks the SDK to cache every media kind along with the ad.
		nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Clears any earlier view registration for this ad before it is registered again at the
		// end of this method.
		if (nativeAd != null) {
			nativeAd.unregisterView();
		}
		setVisibility(View.VISIBLE);
		String adTitle = nativeAd.getAdTitle();
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		nativeAd.getAdIcon();
		nativeAd.getAdSocialContext();
		String adCallToAction = nativeAd.getAdCallToAction();
		String adBody = nativeAd.getAdBody();
		nativeAd.getAdStarRating();
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.Image choicesIcon = nativeAd.getAdChoicesIcon();
		// An image is loaded only when the ad supplies it with a URL; otherwise that ImageView
		// keeps whatever it showed before.
		if(adCoverImage!=null&&adCoverImage.getUrl()!=null){
			Picasso.with(context).load(adCoverImage.getUrl()).into(bgView);
		}
		titleView.setText(adTitle);
		descView.setText(adBody);
		openButton.setText(adCallToAction);
		if(adIcon!=null&&adIcon.getUrl()!=null){
			Picasso.with(context).load(adIcon.getUrl()).into(iconView);
		}
		if(choicesIcon!=null&&choicesIcon.getUrl()!=null){
			Picasso.with(context).load(choicesIcon.getUrl()).into(choicesView);
		}
		// Registering this whole layout makes every child part of the ad's click area.
		nativeAd.registerViewForInteraction(this);
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onError(Ad ad, AdError error) {
	}
}

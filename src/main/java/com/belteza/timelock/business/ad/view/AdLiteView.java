/*
 * A compact ad strip. Both constructors inflate its views and at once start a native-ad load for a
 * fixed placement id, and the strip stays hidden until that ad arrives. On load it shows itself
 * and fills the body, title and call-to-action text. It loads the icon and draws the AdChoices
 * icon into the image named closeView, then registers registerLayout for interaction. Flurry logs
 * each load request, each success and each click. Errors change nothing.
 */
package com.belteza.timelock.business.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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

public class AdLiteView extends FrameLayout implements AdListener {

	private TextView contentView;
	private LinearLayout registerLayout;
	private TextView actionView;
	private ImageView closeView;
	private TextView titleView;
	private ImageView iconView;
	private NativeAd nativeAd;
	private Context context;

	public AdLiteView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AdLiteView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.ad_lite, this, true);
		contentView = (TextView) findViewById(R.id.ad_content);
		actionView = (TextView) findViewById(R.id.action_now);
		closeView = (ImageView) findViewById(R.id.close_ad);
		titleView = (TextView) findViewById(R.id.ad_title);
		iconView = (ImageView) findViewById(R.id.ad_icon);
		registerLayout = (LinearLayout) findViewById(R.id.main_register);
		// Loading starts during construction, so every new instance makes its own ad request.
		loadAd();
		setVisibility(View.GONE);
	}

	private void loadAd() {
		nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID_LITE");
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
		FlurryAgent.logEvent("chat_top_load");
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Callbacks for any ad object other than the current nativeAd are ignored.
		if (ad == nativeAd) {
			FlurryAgent.logEvent("chat_top_succ");
			setVisibility(View.VISIBLE);
			String adTitle = nativeAd.getAdTitle();
			nativeAd.getAdCoverImage();
			
			NativeAd.Image adIcon = nativeAd.getAdIcon();
			NativeAd.Image choicesIcon = nativeAd.getAdChoicesIcon();
			
			nativeAd.getAdSocialContext();
			String adCallToAction = nativeAd.getAdCallToAction();
			String adBody = nativeAd.getAdBody();
			nativeAd.getAdStarRating();
			contentView.setText(adBody);
			titleView.setText(adTitle);
			actionView.setText(adCallToAction);
			if (adIcon != null && adIcon.getUrl() != null) {
				Picasso.with(context).load(adIcon.getUrl()).into(iconView);
			}
			if (choicesIcon != null && choicesIcon.getUrl() != null) {
				// The AdChoices icon goes into closeView, so that image shows the AdChoices mark
				// rather than its own graphic.
				Picasso.with(context).load(choicesIcon.getUrl()).into(closeView);
			}
			// Only registerLayout and its children act as the ad's click area.
			nativeAd.registerViewForInteraction(registerLayout);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		FlurryAgent.logEvent("chat_top_click");
	}

	@Override
	public void onError(Ad ad, AdError error) {
	}
}

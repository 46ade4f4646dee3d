/*
 * A FrameLayout that shows a default layout until a native ad loads, then swaps in an ad layout
 * filled from that ad. The caller supplies the placement id through loadAd, and Flurry events
 * record each load request, each load callback and each click. A close image plays a slide-down
 * animation and hides the whole view. Only the attribute-set constructor inflates the layout and
 * finds the child views, and bindAd depends on those views.
 */
package com.belteza.timelock.business.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

public class AdDeathView extends FrameLayout implements AdListener {
	private NativeAd nativeAd;
	private LinearLayout defaultLayout;
	private LinearLayout adLayout;
	private ImageView iconView;
	private ImageView bgView;
	private ImageView choicesView;
	private TextView titleView;
	private TextView bodyView;
	private Button openButton;
	private Context context;
	private ImageView closeView;

	/**
	 * Keeps only the context: no layout is inflated and every view field stays null.
	 */
	public AdDeathView(Context context) {
		super(context);
		this.context = context;
	}

	public AdDeathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.ad_dialog_clock, this, true);
		defaultLayout = (LinearLayout) findViewById(R.id.ad_default);
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		iconView = (ImageView) findViewById(R.id.ad_icon);
		bgView = (ImageView) findViewById(R.id.ad_bg);
		choicesView = (ImageView) findViewById(R.id.ad_choices);
		titleView = (TextView) findViewById(R.id.ad_text);
		bodyView = (TextView) findViewById(R.id.ad_desc);
		openButton = (Button) findViewById(R.id.ad_open);
		closeView = (ImageView) findViewById(R.id.ad_clock_close);
		closeView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starts the slide-down animation and hides the view in the same click.
				startAnimation(AnimationUtils.loadAnimation(context, R.anim.ad_death_down));
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the default layout and shows the ad layout, then copies the title, body and
	 * call-to-action text into it. Picasso loads each image that has a URL. Only adLayout and its
	 * children are registered as the ad's click area, so views outside it do not open the ad.
	 */
	private void bindAd(NativeAd theAd) {
		if (theAd != null) {
			// Drops any earlier registration of this ad before adLayout is registered below.
			theAd.unregisterView();
		}
		defaultLayout.setVisibility(View.GONE);
		adLayout.setVisibility(View.VISIBLE);
		String adTitle = theAd.getAdTitle();
		NativeAd.Image adCoverImage = theAd.getAdCoverImage();
		theAd.getAdIcon();
		theAd.getAdSocialContext();
		String adCallToAction = theAd.getAdCallToAction();
		String adBody = theAd.getAdBody();
		theAd.getAdStarRating();
		NativeAd.Image adIcon = theAd.getAdIcon();
		NativeAd.Image choicesIcon = theAd.getAdChoicesIcon();
		titleView.setText(adTitle);
		bodyView.setText(adBody);
		openButton.setText(adCallToAction);
		if(adIcon!=null&&adIcon.getUrl()!=null){
			Picasso.with(context).load(adIcon.getUrl()).into(iconView);
		}
		if(choicesIcon!=null&&choicesIcon.getUrl()!=null){
			Picasso.with(context).load(choicesIcon.getUrl()).into(choicesView);
		}
		if(adCoverImage!=null&&adCoverImage.getUrl()!=null){
			Picasso.with(context).load(adCoverImage.getUrl()).into(bgView);
		}
		theAd.registerViewForInteraction(adLayout);
	}

	/**
	 * The placement id comes from the caller. Each call replaces nativeAd, and onAdLoaded binds
	 * only the ad that field holds, so a callback for an earlier ad is ignored.
	 */
	public void loadAd(String id) {
		nativeAd = new NativeAd(context, id);
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
		// Logged once per request, before the SDK answers.
		FlurryAgent.logEvent("ad_clock_death_load");
	}

	@Override
	public void onAdClicked(Ad ad) {
		FlurryAgent.logEvent("ad_clock_death_click");
	}

	@Override
	public void onAdLoaded(final Ad ad) {
		// The success event is logged for every load callback, even a stale one that the check
		// below ignores.
		FlurryAgent.logEvent("ad_clock_death_succ");
		if (ad == nativeAd) {
			bindAd(nativeAd);
		}
	}

	@Override
	public void onError(Ad ad, AdError error) {
	}

}

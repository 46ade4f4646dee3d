/*
 * A banner frame that inflates its views at construction but loads a native ad only when loadAd is
 * called. A successful load for the current ad unregisters any earlier binding and reports
 * success, then shows the banner. It fills the title, body and button text and loads up to three
 * images with Picasso. Last, it registers the whole banner for interaction. Load requests,
 * successes and failures go through EventReporter, clicks through FlurryAgent, and Log.e traces
 * the loading steps.
 */
package com.belteza.timelock.business.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belteza.timelock.util.EventReporter;
import com.belteza.wishtime.R;

public class AdLockScreenBanner extends FrameLayout implements AdListener {

	private Context context;
	private Button openButton;
	private LinearLayout adLayout;
	private TextView bodyView;
	private TextView titleView;
	private ImageView choicesView;
	private ImageView bgView;
	private ImageView iconView;
	private NativeAd nativeAd;

	public AdLockScreenBanner(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AdLockScreenBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.ad_banner, this, true);
		iconView = (ImageView) findViewById(R.id.nl_ad_icon);
		bgView = (ImageView) findViewById(R.id.nl_ad_bg);
		choicesView = (ImageView) findViewById(R.id.nl_ad_choices);
		titleView = (TextView) findViewById(R.id.nl_ad_text);
		bodyView = (TextView) findViewById(R.id.nl_ad_desc);
		adLayout = (LinearLayout) findViewById(R.id.nl_adLayout);
		openButton = (Button) findViewById(R.id.ad_open);
	}

	public void loadAd() {
		// Each call creates a new ad object, and onAdLoaded then ignores callbacks from any
		// earlier one.
		nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID_LOCK_BANNER");
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
		Log.e("nativeAd", "loading..");
		EventReporter.reportSimpleEvent("ad_lock_banner_load");
	}

	@Override
	public void onAdClicked(Ad ad) {
		FlurryAgent.logEvent("ad_lock_banner_click");
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// A callback for an ad an earlier loadAd started is ignored; the newest ad binds itself.
		if (ad != nativeAd) {
			return;
		}
		// Unregisters the same ad's earlier binding, if it had one, before it is registered again
		// at the end of this method.
		if (nativeAd != null) {
			nativeAd.unregisterView();
		}
		EventReporter.reportSimpleEvent("ad_lock_banner_succ");
		setVisibility(View.VISIBLE);
		String adTitle = nativeAd.getAdTitle();
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.Image choicesIcon = nativeAd.getAdChoicesIcon();
		String adCallToAction = nativeAd.getAdCallToAction();
		String adBody = nativeAd.getAdBody();
		nativeAd.getAdStarRating();

		titleView.setText(adTitle);
		bodyView.setText(adBody);
		openButton.setText(adCallToAction);
		Log.e("nativeAd", "load success");
		if (adIcon != null && adIcon.getUrl() != null) {
			Picasso.with(context).load(adIcon.getUrl()).into(iconView);
		}
		if (choicesIcon != null && choicesIcon.getUrl() != null) {
			Picasso.with(context).load(choicesIcon.getUrl()).into(choicesView);
		}
		// The cover URL is logged before Picasso starts loading it.
		if (adCoverImage != null && adCoverImage.getUrl() != null) {
			Log.e("nativeAd", adCoverImage.getUrl()+"");
			Picasso.with(context).load(adCoverImage.getUrl()).into(bgView);
		}
		// The whole banner, not only adLayout, becomes the ad's click area.
		nativeAd.registerViewForInteraction(this);
	}

	@Override
	public void onError(Ad ad, AdError err) {
		// A failure is only reported: visibility and any content shown earlier stay as they were.
		EventReporter.reportSimpleEvent("ad_lock_banner_fail");

	}

}

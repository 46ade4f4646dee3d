/*
 * Full-area status overlay inflated from err_page; its loading icon starts spinning as soon as the
 * view is built. setState drives it. LOADING and HINDDEN take effect at once, while the two error
 * states and the empty state are posted to a shared Handler and drawn 100 ms later by the matching
 * show method. The message and tips texts given to setState are kept in fields so that those
 * delayed methods can read them. A listener set through setErrorListener covers the whole view.
 */
package com.belteza.timelock.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.wishtime.R;

public class HintView extends LinearLayout{
	Context context;
	public HintView(Context context) {
		super(context,null);
		this.context=context;
		initView();
	}
	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	/** 错误信息*/
	private TextView errorMessageView = null;
	/** 提示信息*/
	private TextView errorTipsView = null;
	/** 图标*/
	private ImageView errorImageView = null;
	/** 错误信息提示**/
	private String errorMessage = "";
	/** 错误信息提示**/
	private String errorTips = "";

	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.err_page, this, true);
		errorMessageView = (TextView) findViewById(R.id.errorMessage);
		errorTipsView = (TextView) findViewById(R.id.errorTips);
		this.errorImageView = (ImageView) findViewById(R.id.iv_hint_icon);
		this.setBackgroundResource(R.color.loading_bg);
		startLoadingAnimation(R.drawable.loading);
	}
	/**
	 * Sets the drawable as the icon's background and spins it about its centre, one linear turn
	 * every 2000 ms, repeating until stopLoadingAnimation clears it.
	 */
	private void startLoadingAnimation(int drawableId) {
		getErrorImageView().setBackgroundResource(drawableId);
		RotateAnimation mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(2000);
		mRotateAnimation.setRepeatMode(RotateAnimation.RESTART);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		getErrorImageView().startAnimation(mRotateAnimation);
	}

	/**
	 * Each show method calls this before switching the icon to the error drawable, so the error
	 * icon never keeps spinning.
	 */
	private void stopLoadingAnimation() {
		getErrorImageView().clearAnimation();
	}

	/**
	 * Delay in milliseconds shared by all three post methods.
	 */
	private final int delayMillis = 100;
	/** Holds the pending error or empty state, which the next setState cancels. */
	private final Handler handler = new Handler();

	/** 提示结果处理（没网的情况）*/
	private void postNetworkError() {
		// The Handler binds to the Looper of the thread that built the view, so setState must run
		// there. A later setState within 100 ms cancels the post.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNetworkError();
			}
		}, delayMillis);
	}
	/** 提示结果处理（有数据，但是加载服务器数据异常）*/
	private void postDataError() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showDataError();
			}
		}, delayMillis);
	}
	/** 提示结果处理（没有数据）*/
	private void postNoData() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNoData();
			}
		}, delayMillis);
	}

	/** 网络错误显示*/
	private void showNetworkError() {
		stopLoadingAnimation();
		setVisibility(View.VISIBLE);
		this.postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		errorMessageView.setVisibility(View.VISIBLE);
		// A "" text, as passed by the one-argument setState, selects the default string resource;
		// any other text is shown as given.
		if (errorMessage != "") {
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(R.string.network_loading_error);
		}
		if (errorTips != "") {
			setErrorTipsMsg(errorTips);
		} else {
			setErrorTipsMsg(R.string.re_load);
		}
	}

	/** 数据异常显示*/
	private void showDataError() {
		// Draws the same thing as showNetworkError: the same icon and the same defaults,
		// network_loading_error and re_load.
		stopLoadingAnimation();
		setVisibility(View.VISIBLE);
		this.postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		errorMessageView.setVisibility(View.VISIBLE);
		if (errorMessage != "") {
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(R.string.network_loading_error);
		}
		if (errorTips != "") {
			setErrorTipsMsg(errorTips);
		} else {
			setErrorTipsMsg(R.string.re_load);
		}
	}

	private ImageView getErrorImageView() {
		return errorImageView;
	}

	private TextView getErrorTextView() {
		return errorMessageView;
	}

	private TextView getErrorTipsTextView() {
		return errorTipsView;
	}

	/** 无数据显示*/
	private void showNoData() {
		stopLoadingAnimation();
		setVisibility(View.VISIBLE);
		this.postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		// Here the roles cross. errorMessage fills the tips view and defaults to no_result_tips,
		// while errorTips fills the message view and defaults to network_no_data.
		if (errorMessage != "") {
			setErrorTipsMsg(errorMessage);
		} else {
			setErrorTipsMsg(R.string.no_result_tips);
		}
		errorMessageView.setVisibility(View.VISIBLE);
		if (errorTips != "") {
			setErrorMessage(errorTips);
		} else {
			setErrorMessage(R.string.network_no_data);
		}
	}
	/** 状态**/
	public enum HintState{
		/**loading 状态（加载显示状态）*/
		LOADING, 
		/**网络错误*/
		NETWORK_ERROR, 
		/**隐藏状态*/
		HINDDEN, 
		/** 数据错误*/
		DATA_ERROR, 
		/**没有数据*/
		NO_DATA
	};
	/**
	 * 设置状态（1：仅改变状态，2：改变状态并重新设置提示语）
	 * @param state
	 */
	public void setState(HintState state) {
		// Passes "" for both texts, so the states that show text fall back to their default
		// strings.
		setState(state,"","");
	}
	
	/**
	 * Both texts are stored before the switch so the delayed show methods read them. A pending
	 * error or empty state from an earlier call is cancelled first.
	 */
	public void setState(HintState state, String errorMsg, String emptyMsg) {
		handler.removeCallbacksAndMessages(null);
		this.errorMessage = errorMsg;
		this.errorTips = emptyMsg;
		
		// The view is clickable by default, so the error and empty states pass taps to the
		// setErrorListener listener. LOADING turns clicking back off so taps during loading do not
		// reach it.
		this.setClickable(true);
		switch (state) {
		case LOADING:
			setVisibility(View.VISIBLE);
			this.postInvalidate();
			this.setClickable(false);
			startLoadingAnimation(R.drawable.loading);
			getErrorTipsTextView().setVisibility(View.GONE);
			// LOADING reads errorMsg directly because it draws at once. A "" falls back to the
			// loadding resource, and the tips line is hidden.
			if (errorMsg != "") {
				setErrorMessage(errorMsg);
			} else {
				setErrorMessage(R.string.loadding);
			}
			errorMessageView.setVisibility(View.VISIBLE);
			break;
		case NETWORK_ERROR:
			postNetworkError();
			break;
		case DATA_ERROR:
			postDataError();
			break;
		case NO_DATA:
			postNoData();
			break;
		case HINDDEN:
			// Hiding is immediate. Any delayed state was already removed above, so it cannot
			// reappear afterwards.
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置错误提示的背景颜色
	 * @param colorId 颜色ID
	 */
	public void setErrorBgColor(int colorId){
		// The argument goes straight to setBackgroundColor, so it must be an ARGB color value, not
		// a resource id.
		this.setBackgroundColor(colorId);
	}

	/**
	 * 设置错误提示的背景颜色
	 * @param colorString 颜色字符串
	 */
	public void setErrorBgColor(String colorString){
		// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
		// IllegalArgumentException on text it cannot parse.
		this.setBackgroundColor(Color.parseColor(colorString));
	}

	/**
	 * 设置失败重定向按钮点击监听
	 * @param l
	 */
	public void setErrorListener(OnClickListener l){
		// The listener covers the whole overlay, and setState leaves it clickable in every state
		// except LOADING.
		this.setOnClickListener(l);
	}
	
	/**
	 * 设置错误提示信息
	 * @param msgId
	 */
	public void setErrorMessage(int msgId){
		this.errorMessageView.setText(msgId);
	}

	/**
	 * 设置错误提示信息
	 * @param msg
	 */
	public void setErrorMessage(String msg){
		this.errorMessageView.setText(msg);
	}
	/**
	 * 设置错误提示文字的颜色
	 * @param colorId
	 */
	public void setErrorMsgColor(int colorId){
		// As with setErrorBgColor(int), the value is used as a color, not a resource id.
		this.errorMessageView.setTextColor(colorId);
	}
	/**
	 * 设置错误提示信息
	 * @param msgId
	 */
	public void setErrorTipsMsg(int msgId){
		this.errorTipsView.setText(msgId);
	}

	/**
	 * 设置错误提示信息
	 * @param msg
	 */
	public void setErrorTipsMsg(String msg){
		this.errorTipsView.setText(msg);
	}
	
}

package com.belteza.timelock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteza.wishtime.R;

/**
 * A small dialog with a spinning loading icon and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private ImageView iconView;
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		iconView = (ImageView) findViewById(R.id.loading_icon);
		messageView = (TextView) findViewById(R.id.loading_message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/** Spins the icon one turn a second until the dialog is dismissed or reset. */
	public void startAnimation() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		iconView.startAnimation(rotate);
	}

	/** Restarts the spinner from the top. */
	public void reset() {
		iconView.clearAnimation();
		startAnimation();
	}
}

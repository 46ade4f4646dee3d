/*
 * Full-width share dialog pinned to the bottom of the screen and inflated from dialog_share.
 * setButtonListener attaches a listener to a button and also makes that button visible; id 1
 * targets the buttons bar instead. A back press reaches a non-null BackListener before the normal
 * handling, and show() logs failures instead of throwing them.
 */
package com.belteza.timelock.share;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belteza.timelock.util.ScreenUtil;
import com.belteza.wishtime.R;

public class ShareOptionsDialog extends Dialog {
	private BackListener backListener;
	public Context context;
	public LinearLayout buttonsBar;

	public ShareOptionsDialog(Context context) {
		super(context,R.style.dialog);
		initView(context);
	}

	private void initView(Context context){
		this.context=context;
		setContentView(R.layout.dialog_share);
		Window window = getWindow();
		// The width is set through the window attributes, so the dialog spans the screen width
		// rather than wrapping its content.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = ScreenUtil.getScreenWidth(context);
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogBottomWindowAnim);
		buttonsBar = (LinearLayout) findViewById(R.id.btns_bar);
		setCanceledOnTouchOutside(false);
	}

	/** 1：按钮栏，2：截屏按钮，3：微信好友按钮，4：微博按钮 */
	public void setButtonListener(int buttonId,View.OnClickListener l){
		// Ids other than 1 to 4 fall to default, and nothing is attached.
		switch (buttonId) {
		case 1:
			buttonsBar.setOnClickListener(l);
			break;
		case 2:
			findViewById(R.id.cutscreen_button).setVisibility(View.VISIBLE);
			findViewById(R.id.cutscreen_button).setOnClickListener(l);
			break;
		case 3:
			findViewById(R.id.weixin_friend_button).setVisibility(View.VISIBLE);
			findViewById(R.id.weixin_friend_button).setOnClickListener(l);
			break;
		case 4:
			findViewById(R.id.weibo_button).setVisibility(View.VISIBLE);
			findViewById(R.id.weibo_button).setOnClickListener(l);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (backListener != null) {
			backListener.onBack();
		}
		super.onBackPressed();
	}

	@Override
	public void show() {
		// Dialog.show() can throw, for example WindowManager.BadTokenException when the owning
		// window is gone. The exception is logged under DialogFactory and the dialog stays hidden.
		try {
			super.show();
		} catch (Exception e) {
			Log.e("DialogFactory", "", e);
		}
	}

	public interface BackListener {
		void onBack();
	}

}

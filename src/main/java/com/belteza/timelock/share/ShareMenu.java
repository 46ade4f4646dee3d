/*
 * Builds a fresh bottom share dialog on each showMenu call. Tapping the buttons bar dismisses it,
 * and the second button dismisses it and then starts FaceBookActivity from the context given to
 * the constructor.
 */
package com.belteza.timelock.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belteza.timelock.base.BaseRequest;
import com.belteza.timelock.share.sdk.FaceBookActivity;
import com.belteza.timelock.share.sdk.ShareTarget;

/**
 * 分享菜单
 */
public class ShareMenu extends BaseRequest {

	private Context context;
	private ShareTarget shareTarget;

	public ShareMenu(Context context) {
		this.context = context;
	}

	/**
	 * 显示分享菜单
	 * 
	 * @param activity
	 */
	public void showMenu(final Activity activity, ShareTarget shareTarget) {
		this.shareTarget = shareTarget;
		final ShareOptionsDialog dialog = new ShareOptionsDialog(activity);

		// 点击外侧取消
		dialog.setButtonListener(1,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// 分享给朋友
		dialog.setButtonListener(2,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, FaceBookActivity.class);
						context.startActivity(intent);
					}
				});

		dialog.show();
	}

}

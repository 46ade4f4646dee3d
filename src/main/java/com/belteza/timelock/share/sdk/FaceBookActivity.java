/*
 * Activity with no layout of its own that performs one share and then finishes. After it starts
 * the Facebook SDK, a usable share dialog triggers a progress dialog and a ShareDialog holding a
 * photo decoded from the share_main drawable. The callback registered on that dialog dismisses the
 * progress dialog, shows a toast and finishes. Otherwise it sends an ACTION_SEND chooser for the
 * file named by the imagePath extra and finishes at once. Results from the Facebook screens return
 * through onActivityResult into callbackManager.
 */
package com.belteza.timelock.share.sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.wishtime.R;

import java.io.File;

public class FaceBookActivity extends AppCompatActivity {
	public static final String TAG = FaceBookActivity.class.getSimpleName();
	public CallbackManager callbackManager;
	ShareDialog shareDialog;
	ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode,data);
		// Forwarding here is how the share result reaches the FacebookCallback registered in
		// onCreate. Without it, none of onSuccess, onCancel or onError would run.
		callbackManager.onActivityResult(requestCode, resultCode,
				data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(this);

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.loading_data));
			}
			progressDialog.show();
			SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.share_main)).build();
			 ShareMediaContent content = new ShareMediaContent.Builder()
             .addMedium(photo)
             .build();
			// The manager is created before registerCallback and before show, because the dialog
			// reports its result through it.
			callbackManager = CallbackManager.Factory.create();

			shareDialog = new ShareDialog(this);

			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							progressDialog.dismiss();
							// A success toast appears only when a post id comes back, but the
							// activity finishes either way.
							if (!TextUtils.isEmpty(result.getPostId())) {
								ToastUtils.showToastResId(R.string.share_success);
							}
							FaceBookActivity.this.finish();
						}

						@Override
						public void onCancel() {
							progressDialog.dismiss();
							ToastUtils.showToastResId(R.string.share_canel);
							FaceBookActivity.this.finish();
						}

						@Override
						public void onError(FacebookException error) {
							progressDialog.dismiss();
							Log.e("zzzz", error.getMessage());
							ToastUtils.showToastResId(R.string.share_fail);
							FaceBookActivity.this.finish();
						}

					});

			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

		} else {
			// This fallback needs the imagePath extra on the launching intent. The chooser titled
			// Share offers any app that accepts an image.
			Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("imagePath")));
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, "Share"));
			// Finishing right after startActivity leaves the chooser on screen, and no result is
			// awaited.
			FaceBookActivity.this.finish();
		}
	}
}

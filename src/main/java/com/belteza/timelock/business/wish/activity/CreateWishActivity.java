/*
 * Lets the user write a new wish under a topic, saves it to the local database, uploads it in the
 * background and then opens PublishWishActivity. Two text watchers watch the input: the first
 * removes a character that AppUtils flags just after it is typed, and the second keeps the length
 * counter current. When PublishWishActivity returns RESULT_OK, the screen opens WishRiverFragment
 * and finishes.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateWishActivity extends BaseActivity {

	NavigationBar titleBar;
	private EditText contentInput;
	private TextView maxLengthView;
	/**
	 * Filled from the "id" extra in initViews, though saveWish reads that extra again directly for
	 * the parent id.
	 */
	private String wishId = "";

	private void initViews() {
		contentInput = (EditText) findView(R.id.wish_content);
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops the character just typed when AppUtils flags it
				int index = contentInput.getSelectionStart() - 1;
				if (index >= 0) {
					if (AppUtils.isEmojiChar(s.charAt(index))) {
						contentInput.getText().delete(index, index + 1);
					}
				}
			}
		});
		maxLengthView = (TextView) findView(R.id.max_length);
		maxLengthView.setText(getString(R.string.wish_content_max_length, "0"));
		// The count uses the untrimmed text, so "hi " shows 3 even though saveWish stores "hi".
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String length = "" + contentInput.getText().toString().length();
				maxLengthView.setText(getString(R.string.wish_content_max_length, length));
			}
		});

		wishId = getIntent().getStringExtra("id");
	}

	CreateWishTask publishTask;

	/**
	 * Cancels any upload still running before starting a new one with the given JSON.
	 */
	private void uploadWish(String data) {
		if (publishTask != null) {
			publishTask.cancel(true);
			publishTask = null;
		}
		publishTask = new CreateWishTask();
		publishTask.execute(data);
	}

	private void initTitleBar() {
		titleBar = (NavigationBar) findView(R.id.title_bar);
		titleBar.setTitle(getResources().getString(R.string.create_wish));
		titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
		titleBar.setButtonsVisible(true, true);
		titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
		titleBar.setRightBtnBackgroundResource(R.drawable.bg_btn_corret);
		titleBar.setListener(new NavigationBar.NavigationListener() {
			@Override
			public void onRightClick() {
				saveWish();
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		});
	}

	private void saveWish() {
		String inputValue = contentInput.getText().toString().trim();
		// Text made only of spaces trims to empty and is refused with a toast.
		if (inputValue.isEmpty()) {
			ToastUtils.showToastResId(R.string.type_some_content);
		} else {
			TimelockDao dao = new TimelockDao(this);
			dao.getDatabase();
			WishRow row = new WishRow();
			// The new row gets a fresh id, the parent id and topic from the intent extras, the
			// local device id as uid and the user's age as text.
			row.id = AppUtils.generateUid(this);
			row.pid = getIntent().getStringExtra("id");
			row.topic = getIntent().getStringExtra("topic");
			row.uid = AppUtils.getPhoneLocalId(getApplicationContext());
			row.wishAge = "" + MainApplication.getInstance().userData.getAge();
			row.content = inputValue;
			dao.insertWish(row);
			dao.close();
			// RESULT_OK is set right after the local insert, before the upload or the publish
			// screen, so the caller sees success even if the user backs out later.
			setResult(RESULT_OK);
			try {
				JSONObject json = new JSONObject();
				json.put("id", row.id);
				json.put("pid", row.pid);
				json.put("uid", row.uid);
				json.put("content", row.content);
				json.put("timeZone", AppUtils.getLanguage((getApplicationContext())));
				// If building the JSON fails, the upload is skipped, but the local row stays and
				// the publish screen still opens.
				uploadWish(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(CreateWishActivity.this, PublishWishActivity.class);
			// Both "pid" and "id" carry the new row's id to PublishWishActivity.
			intent.putExtra("pid", row.id);
			intent.putExtra("topic", row.topic);
			intent.putExtra("id", row.id);
			intent.putExtra("content", row.content);
			startActivityForResult(intent, 10001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only request 10001, the publish screen, leads on to WishRiverFragment; other
			// requests or a cancelled result leave this screen open.
			if (requestCode == 10001) {
				Intent intent = new Intent(CreateWishActivity.this, WishRiverFragment.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_wish);
		initTitleBar();
		initViews();
		EventReporter.reportSimpleEvent("wish_create_in");
	}

	/**
	 * The value from uploadWish is not used and no onPostExecute is defined, so success or failure
	 * is not reported.
	 */
	class CreateWishTask extends BaseAsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			ApiClient.getInstance(getApplicationContext()).uploadWish(params[0]);
			return null;
		}

	}

}

/*
 * Shows one wish with its reply thread and lets the user post replies and support the wish.
 * onCreate takes the wish from the "model" intent extra. initViews wires the views and starts
 * LoadReplyListTask, whose result refills the shared replies list and replaces the wish, which
 * bindWish then redraws. A successful SendReplyTask posts message 1001 to replyHandler, which
 * reloads the thread. A support tap raises the count locally and posts to supportHandler, which
 * starts SupportTask. Each task kind is held in a field, and any earlier task of that kind is
 * cancelled before a new one starts.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.service.WishService;
import com.belteza.timelock.business.wish.view.HashTagSpan;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.LoadingDialog;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

	ReplyAdapter replyAdapter;
	NavigationBar titleBar;
	ListView replyListView;
	TextView wishContentView;
	TextView wishAgeView;
	ImageView genderIcon;
	TextView supportCountView;
	ImageView sendReplyButton;
	ImageView supportIcon;
	EditText replyInput;
	WishRow wish = null;
	/**
	 * ReplyAdapter keeps this same list object, and LoadReplyListTask clears and refills it in
	 * place, so reassigning the field would detach the adapter from later loads.
	 */
	List<WishItem> replies = new ArrayList<WishItem>();
	/**
	 * fromUid and toUid come from the "fromuid" and "touid" extras in initViews; getStringExtra
	 * gives null when an extra is absent, which the counterpart choice in the tasks depends on.
	 */
	String fromUid = "";
	String toUid = "";
	LoadingDialog loadingDialog;
	LinearLayout mainLayout;

	SupportTask supportTask;

	/**
	 * Runs on the thread that created the activity; message 1001 carries "wishId" and "wishUid" in
	 * its Bundle and is turned into a sendSupport call.
	 */
	Handler supportHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				sendSupport(msg.getData().getString("wishId"), msg.getData().getString("wishUid"));
				break;
			}
		}

	};

	/**
	 * Message 1001 reloads the reply thread; SendReplyTask posts it after a successful send.
	 */
	Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				loadReplies();
				break;
			}
		}

	};

	private void initViews() {
		wishContentView = (TextView) findView(R.id.wish_content);
		wishAgeView = (TextView) findView(R.id.wish_age);
		mainLayout = (LinearLayout) findView(R.id.sll_main);
		supportIcon = (ImageView) findView(R.id.support);
		genderIcon = (ImageView) findView(R.id.gender);
		supportCountView = (TextView) findView(R.id.support_count);
		replyInput = (EditText) findView(R.id.replay_content);
		sendReplyButton = (ImageView) findView(R.id.send_replay);
		replyListView = (ListView) findView(R.id.replay_list);
		replyAdapter = new ReplyAdapter(this, replies);
		replyListView.setAdapter(replyAdapter);
		sendReplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputValue = replyInput.getText().toString().trim();
				if (!inputValue.isEmpty()) {
					// lastReplyContent is only set after a send succeeds, so text identical to the
					// last sent reply is refused, while a failed send can be retried with the same
					// text.
					if (inputValue.equals(lastReplyContent)) {
						ToastUtils.showToastResId(R.string.content_repeat);
					} else {
						// Only one send is kept in flight; a new tap cancels the earlier task
						// before starting another.
						if (sendReplyTask != null) {
							sendReplyTask.cancel(true);
							sendReplyTask = null;
						}
						sendReplyTask = new SendReplyTask();
						sendReplyTask.execute(replyInput.getText().toString().trim());
						EventReporter.reportSimpleEvent("chat_sent");
					}
				}
			}
		});
		fromUid = getIntent().getStringExtra("fromuid");
		toUid = getIntent().getStringExtra("touid");
		String replyId = getIntent().getStringExtra("id");
		// When opened with an "id" extra, that reply id is broadcast under the "replayid" key so a
		// receiver of this action can act on it.
		if (!TextUtils.isEmpty(replyId)) {
			Intent intent = new Intent("com.timecycle.screen.remove.replay");
			intent.putExtra("replayid", replyId);
			sendBroadcast(intent);
		}
		loadReplies();

		hideKeyboard(this, replyInput);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage("");
		bindWish(wish);

		replyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops the character just typed when AppUtils flags it
				int index = replyInput.getSelectionStart() - 1;
				// A cursor at position 0 gives index -1 and nothing is checked; at position 5 the
				// character at index 4 is tested.
				if (index >= 0) {
					if (AppUtils.isEmojiChar(s.charAt(index))) {
						replyInput.getText().delete(index, index + 1);
					}
				}
			}
		});
	}

	/**
	 * Caps the shown count at two digits: 99 shows "99", while 120 shows "99+".
	 */
	private void showSupportCount(WishRow row) {
		String countStr = "" + row.supportCount;
		if (row.supportCount > 99) {
			countStr = "99+";
		}
		supportCountView.setText(countStr);
	}

	/**
	 * Cancels any support request still running, then starts a new one with the wish id and owner
	 * uid.
	 */
	private void sendSupport(String wishId, String wishUid) {
		if (supportTask != null) {
			supportTask.cancel(true);
			supportTask = null;
		}
		supportTask = new SupportTask();
		supportTask.execute(wishId, wishUid);
		EventReporter.reportSimpleEvent("send_support");
	}

	private void initTitleBar() {
		titleBar = (NavigationBar) findView(R.id.title_bar);
		titleBar.setTitle(getString(R.string.wishes));
		titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
		titleBar.setButtonsVisible(true, false);
		titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
		titleBar.setRightBtnBackgroundResource(R.drawable.wish_pool_list);
		titleBar.setListener(new NavigationBar.NavigationListener() {
			// The right button is drawn but does nothing when tapped.
			@Override
			public void onRightClick() {
				
			}

			@Override
			public void onLeftClick() {
				ChatActivity.this.onBackPressed();
			}
		});
	}

	private void bindWish(final WishRow wish) {
		// Only the "#topic#" prefix gets the HashTagSpan; for topic "rain" the prefix is "#rain#",
		// so the span covers characters 0 to 6 and the wish text follows unstyled.
		String prefix = "#" + wish.topic + "#";
		String content = prefix + wish.content;
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		builder.setSpan(new HashTagSpan(getApplicationContext()), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wishContentView.setText(builder);
		wishContentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
		// LinkMovementMethod lets the span receive taps, and the transparent highlight hides the
		// selection colour a tap would otherwise show.
		wishContentView.setMovementMethod(LinkMovementMethod.getInstance());
		wishAgeView.setText(getString(R.string.wish_age, wish.wishAge));
		showSupportCount(wish);
		// Gender 2 shows the female icon and 1 the male icon; any other value leaves the icon as
		// it was.
		if (wish.gender == 2) {
			genderIcon.setImageResource(R.drawable.gender_female);
		} else if (wish.gender == 1) {
			genderIcon.setImageResource(R.drawable.gender_male);
		}
		if (wish.supported) {
			supportIcon.setImageResource(R.drawable.supported);
		} else {
			supportIcon.setImageResource(R.drawable.support);
		}
		supportIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The supported icon is set on every tap, even when the wish was already supported
				// and nothing else happens.
				supportIcon.setImageResource(R.drawable.supported);
				// The count is raised locally before the request is sent, so the display does not
				// wait for the server. The flag is set at once, so a second tap sends nothing.
				if (!wish.supported) {
					wish.supportCount++;
					wish.supported = true;
					showSupportCount(wish);
					Message message = new Message();
					message.what = 1001;
					Bundle bundle = new Bundle();
					bundle.putString("wishId", wish.id);
					bundle.putString("wishUid", wish.uid);
					message.setData(bundle);
					supportHandler.sendMessage(message);
				}
			}
		});

		// canChat decides whether the chat_content area is shown, so a wish that disallows chat
		// hides it.
		if (wish.canChat) {
			findView(R.id.chat_content).setVisibility(View.VISIBLE);
		} else {
			findView(R.id.chat_content).setVisibility(View.GONE);
		}
	}

	LoadReplyListTask loadReplyListTask;

	/**
	 * Cancels any load still running before starting a new one, so only the newest result is
	 * applied.
	 */
	private void loadReplies() {
		if (loadReplyListTask != null) {
			loadReplyListTask.cancel(true);
			loadReplyListTask = null;
		}
		loadReplyListTask = new LoadReplyListTask();
		loadReplyListTask.execute();

	}

	class LoadReplyListTask extends BaseAsyncTask<Void, Void, WishService.WishDetail> {
		@Override
		protected WishService.WishDetail doInBackground(Void... params) {
			JSONObject json = new JSONObject();
			WishService.WishDetail detail = null;
			try {
				// With both uids null the reply goes to the wish owner; otherwise the other party
				// is chosen: with fromUid "A" and toUid "B", user "B" gets "A" and user "A" gets
				// "B". If only one uid is null, the second branch is used.
				String replyTo = fromUid == null && toUid == null ? wish.uid : (MainApplication.getInstance().getUserData().uid.equals(toUid) ? fromUid : toUid);
				json.put("toUid", replyTo);
				json.put("uid", MainApplication.getInstance().getUserData().uid);
				json.put("fromUid", MainApplication.getInstance().getUserData().uid);
				json.put("wishId", wish.id);
				// detail stays null if building the JSON throws, and onPostExecute then leaves the
				// screen unchanged.
				detail = ApiClient.getInstance(getApplicationContext()).fetchWishDetail(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return detail;
		}

		@Override
		protected void onPostExecute(WishService.WishDetail result) {
			super.onPostExecute(result);
			if (result != null) {
				replies.clear();
				if (result.replies != null) {
					replies.addAll(result.replies);
				}
				replyAdapter.notifyDataSetChanged();
				// The server copy replaces the local wish, so the support count and flag shown
				// afterwards come from the server.
				wish = result.wish;
				bindWish(wish);
			}
		}
	}

	String lastReplyContent = "";
	SendReplyTask sendReplyTask;

	class SendReplyTask extends BaseAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject json = new JSONObject();
			Boolean isSuccess = false;
			try {
				// The counterpart is picked with the same rule as LoadReplyListTask, so replies go
				// to the same thread that is loaded.
				String replyTo = fromUid == null && toUid == null ? wish.uid : (MainApplication.getInstance().getUserData().uid.equals(toUid) ? fromUid : toUid);
				json.put("toUid", replyTo);
				json.put("fromUid", MainApplication.getInstance().getUserData().uid);
				// The sender's age, gender and star sign index travel with each reply;
				// ReplyAdapter later reads the age and star sign back to draw each row.
				json.put("fromUserAge", MainApplication.getInstance().getUserData().getAge());
				json.put("fromUserSex", MainApplication.getInstance().getUserData().getGender());
				json.put("fromUserStarSign", MainApplication.getInstance().getUserData().getConstellationIndex());
				json.put("wishId", wish.id);
				json.put("wishUid", wish.uid);
				json.put("replyContent", params[0]);
				json.put("timeZone", AppUtils.getLanguage((getApplicationContext())));
				isSuccess = ApiClient.getInstance(getApplicationContext()).sendComment(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the background work starts and is dismissed in
			// onPostExecute whatever the result.
			loadingDialog.show();
			loadingDialog.reset();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result) {
				replyHandler.sendEmptyMessage(1001);
				// The text is read before the input is cleared; doing it after setText("") would
				// store an empty string and the repeat check would never match.
				lastReplyContent = replyInput.getText().toString().trim();
				replyInput.setText("");
				hideKeyboard(getApplicationContext(), replyInput);
			} else {
				ToastUtils.showToastResId(R.string.send_error);
			}
		}
	}

	/**
	 * Only doInBackground is defined, so the Boolean from sendLike is not acted on and the count
	 * already raised in bindWish stays as shown.
	 */
	public class SupportTask extends BaseAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject json = new JSONObject();
			Boolean isSuccess = false;
			try {
				json.put("uid", MainApplication.getInstance().getUserData().uid);
				json.put("wishId", params[0]);
				json.put("wishUid", params[1]);
				json.put("age", MainApplication.getInstance().getUserData().getAge());
				json.put("starSign", MainApplication.getInstance().getUserData().getConstellationIndex());
				json.put("timeZone", AppUtils.getLanguage((getApplicationContext())));
				isSuccess = ApiClient.getInstance(getApplicationContext()).sendLike(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}
	}

	/**
	 * Hides the soft keyboard for the window that holds the given view; HIDE_NOT_ALWAYS leaves it
	 * open if it was forced open.
	 */
	public void hideKeyboard(Context context, View focus) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		// When no "model" extra is given, a load starts at once; initViews then starts another,
		// which cancels this one.
		wish = (WishRow) getIntent().getSerializableExtra("model");
		if (wish == null) {
			loadReplies();
		}
		initTitleBar();
		initViews();
		EventReporter.reportSimpleEvent("chat_main");
	}

	class ReplyAdapter extends BaseAdapter {
		Context context;
		List<WishItem> replies;
		private LayoutInflater inflater;

		public ReplyAdapter(Context context, List<WishItem> replies) {
			this.context = context;
			this.replies = replies;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Maps a star sign index to one of twelve icons; only indexes 0 to 11 are valid, and any
		 * other value throws ArrayIndexOutOfBoundsException.
		 */
		private int getColumnIcon(int column) {
			int[] icons = new int[] { R.drawable.col_0, R.drawable.col_1, R.drawable.col_2, R.drawable.col_3, R.drawable.col_4, R.drawable.col_5,
					R.drawable.col_6, R.drawable.col_7, R.drawable.col_8, R.drawable.col_9, R.drawable.col_10, R.drawable.col_11, };
			return icons[column];
		}

		public WishItem getReply(int position) {
			return replies.get(position);
		}

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return getReply(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder viewHolder = null;
			// New rows are inflated once and their child views kept in a ReplyViewHolder tag;
			// recycled rows reuse the tag instead of searching again.
			if (convertView == null) {
				viewHolder = new ReplyViewHolder();
				convertView = inflater.inflate(R.layout.chat_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.col_view);
				viewHolder.ageView = (TextView) convertView.findViewById(R.id.replay_age);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.replay_time);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.replay_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReplyViewHolder) convertView.getTag();
			}
			WishItem replyModel = replies.get(position);
			viewHolder.contentView.setText(replyModel.content);
			viewHolder.timeView.setText(AppUtils.formatTimeAgo(getApplication(), replyModel.createTime));
			viewHolder.ageView.setText(getString(R.string.wish_age, replyModel.fromUserAge));
			// The sender's star sign index chooses the row icon through getColumnIcon.
			viewHolder.icon.setImageResource(getColumnIcon(replyModel.fromUserStarSign));
			return convertView;
		}
	}

	class ReplyViewHolder {
		ImageView icon;
		TextView ageView;
		TextView contentView;
		TextView timeView;
	}

}

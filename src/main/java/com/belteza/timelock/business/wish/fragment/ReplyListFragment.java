/*
 * Shows the current user's replies in a list, along with a support entry that carries a
 * live-message dot. Each resume runs initList, which builds a fresh adapter and listeners and then
 * calls loadReplies. loadReplies shows cached replies at once when the API client has them, or a
 * loading hint otherwise. It then always starts a background fetch keyed by the user's uid, whose
 * result goes to showReplies. The fragment's replies list is shared by reference with the adapter,
 * so showReplies refills it in place and notifies the adapter. onCreateView must run first,
 * because it sets rootView, context and hintView, which every later step reads.
 */
package com.belteza.timelock.business.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.wish.activity.ChatActivity;
import com.belteza.timelock.business.wish.activity.GetSupportActivity;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.HintView.HintState;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListFragment extends Fragment {
	/**
	 * Shared with ReplyListAdapter by reference; it is cleared and refilled, never reassigned, so
	 * the adapter keeps seeing current data.
	 */
	List<WishItem> replies = new ArrayList<WishItem>();
	ReplyListAdapter adapter;
	View rootView;
	Context context;
	ListView replyList;
	TextView supportItem;
	/**
	 * Latest fetch; loadReplies cancels any earlier one before starting a new one.
	 */
	ReplyLoadTask loadTask;

	HintView hintView;

	/**
	 * Runs on every resume, not once: it replaces the adapter over the same replies list,
	 * reattaches both listeners, resets the support dot and reloads.
	 */
	private void initList() {
		replyList = (ListView) rootView.findViewById(R.id.chat_list);
		adapter = new ReplyListAdapter(context, replies);
		replyList.setAdapter(adapter);
		supportItem = (TextView) rootView.findViewById(R.id.support_item);
		supportItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GetSupportActivity.class);
				// context is the application context, and Android requires FLAG_ACTIVITY_NEW_TASK
				// when starting an activity from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The chat screen gets a minimal WishRow holding only the wish id and the reply's
				// toUid, plus the two uids and the reply id as separate extras.
				WishRow model = new WishRow();
				model.id = adapter.getReply(position).wishId;
				model.uid = adapter.getReply(position).toUid;
				intent.putExtra("model", model);
				intent.putExtra("touid", adapter.getReply(position).toUid);
				intent.putExtra("fromuid", adapter.getReply(position).fromUid);
				intent.putExtra("id", adapter.getReply(position).id);
				context.startActivity(intent);
			}
		});
		// The dot reflects LiveActivity's pending live messages at the moment of resume.
		if (LiveActivity.getInstance().hasLiveMessages()) {
			rootView.findViewById(R.id.support_dot).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.support_dot).setVisibility(View.INVISIBLE);
		}
		loadReplies();
	}

	/**
	 * A null list leaves the current replies in place and only switches the hint. An empty
	 * non-null list clears the rows and hides the hint.
	 */
	private void showReplies(List<WishItem> replyList) {
		if (replyList != null) {
			this.replies.clear();
			this.replies.addAll(replyList);
			adapter.notifyDataSetChanged();
			hintView.setState(HintState.HINDDEN);
		} else {// 当前数据为空
			hintView.setState(HintState.NO_DATA, "",
					context.getString(R.string.no_comments));
		}
	}

	private void initHint() {
		hintView = (HintView) rootView.findViewById(R.id.hint);
		hintView.setErrorListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReplies();
			}
		});
	}

	/**
	 * Cached data, when present, fills the screen while the fetch runs; the fetch itself runs in
	 * both branches.
	 */
	private void loadReplies() {
		if (ApiClient.getInstance(context).hasCachedReplies()) {
			showReplies(ApiClient.getInstance(context).getCachedReplies());
		} else {
			hintView.setState(HintState.LOADING,
					context.getString(R.string.getting_all_replay), "");
		}
		// Cancels the earlier fetch so two loads, for example an error-hint tap during a resume
		// load, do not both feed showReplies.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new ReplyLoadTask();
		loadTask.execute();
	}

	class ReplyLoadTask extends BaseAsyncTask<Void, Void, List<WishItem>> {

		@Override
		protected List<WishItem> doInBackground(Void... params) {
			// Stays null if building the request JSON throws, which showReplies treats as no data.
			List<WishItem> replyList = null;
			try {
				JSONObject object = new JSONObject();
				object.put("uid", MainApplication.getInstance().getUserData().uid);
				replyList = ApiClient.getInstance(context).fetchReplies(
						object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return replyList;
		}

		@Override
		protected void onPostExecute(List<WishItem> result) {
			super.onPostExecute(result);
			showReplies(result);
		}
	}

	/**
	 * Binds each WishItem to a msg_item row; it shares the fragment's replies list, so it only
	 * needs a notify after a refill.
	 */
	class ReplyListAdapter extends BaseAdapter {

		Context context;
		List<WishItem> replies;

		private LayoutInflater inflater;

		public ReplyListAdapter(Context c, List<WishItem> items) {
			this.context = c;
			this.replies = items;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public WishItem getReply(int position) {
			return replies.get(position);
		}

		/**
		 * Maps a star-sign index to one of twelve colour drawables, so valid input is 0 to 11; for
		 * example 3 gives col_3, and 12 or -1 throws ArrayIndexOutOfBoundsException.
		 */
		private int colorResource(int col) {
			int[] resId = new int[]{
					R.drawable.col_0, R.drawable.col_1,
					R.drawable.col_2, R.drawable.col_3, R.drawable.col_4,
					R.drawable.col_5, R.drawable.col_6, R.drawable.col_7,
					R.drawable.col_8, R.drawable.col_9, R.drawable.col_10,
					R.drawable.col_11};
			return resId[col];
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
			// Every row reports id 0; the click listener looks replies up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyItemHolder holder;
			// A recycled row reuses the child views cached in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ReplyItemHolder();

				convertView = inflater.inflate(R.layout.msg_item, null);
				holder.colImage = (ImageView) convertView
						.findViewById(R.id.col_view);
				holder.ageText = (TextView) convertView
						.findViewById(R.id.replay_age);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.replay_time);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.replay_content);
				holder.newMsgDot = convertView.findViewById(R.id.new_msg_dot);
				convertView.setTag(holder);
			} else {
				holder = (ReplyItemHolder) convertView.getTag();
			}
			WishItem replay = replies.get(position);
			holder.contentText.setText(replay.content);
			holder.timeText.setText(AppUtils.formatTimeAgo(ReplyListFragment.this.context,
					replay.createTime));
			// fromUserStarSign indexes both zodiacNames and colorResource, so it must be in range
			// for both.
			holder.ageText.setText(ReplyListFragment.this.context.getString(R.string.wish_age_col,
					replay.fromUserAge, MainApplication.zodiacNames[replay.fromUserStarSign]));
			holder.colImage.setImageResource(colorResource(replay.fromUserStarSign));

			// Both visibility branches are set because a recycled row may still show the dot from
			// its previous reply.
			if (LiveActivity.getInstance().containsReplayId(replay.id)) {
				holder.newMsgDot.setVisibility(View.VISIBLE);
			} else {
				holder.newMsgDot.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	class ReplyItemHolder {
		ImageView colImage;
		TextView ageText;
		TextView timeText;
		TextView contentText;
		View newMsgDot;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_msg, container, false);
		// The application context is kept, which is why both click handlers add the new-task flag.
		context = this.getActivity().getApplicationContext();
		initHint();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is built here rather than in onCreateView, so returning to the fragment
		// refreshes both the dot and the data.
		initList();
	}

}

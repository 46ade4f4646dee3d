/*
 * Shows a pull-to-refresh, load-more list of wishes from all users and lets the user add support
 * to one. onRefresh and onLoadMore each set mode and call loadWishes. loadWishes shows cached
 * wishes if present and then starts a fetch; the request sends mode as upDown and, on load-more,
 * filterDate from the last response. showWishes stops the matching XListView indicator and refills
 * the wishes list shared with the adapter. Tapping support updates the row locally and posts
 * message 1001, whose handler starts SendSupportTask and reports an event.
 */
package com.belteza.timelock.business.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.wish.activity.ChatActivity;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.service.WishService.WishList;
import com.belteza.timelock.business.wish.view.HashTagSpan;
import com.belteza.timelock.business.wish.view.HighlightSpan;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.HintView.HintState;
import com.belteza.timelock.view.xlist.XListView;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishAllFragment extends Fragment implements XListView.XListViewListener {
	List<WishRow> wishes = new ArrayList<WishRow>();
	WishListAdapter adapter;
	Context context;

	WishListLoadTask loadTask;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the constructing
	 * thread; message 1001 carries wishId and wishUid in its bundle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				String id = msg.getData().getString("wishId");
				String uid = msg.getData().getString("wishUid");
				sendSupport(id, uid);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * sendTime from the last accepted list; zero means none yet, so load-more omits it from the
	 * request.
	 */
	long filterDate = 0;

	/**
	 * These values also go to the server as upDown: 1 for refresh, 2 for load-more.
	 */
	int refreshMode = 1;
	int loadMoreMode = 2;
	/**
	 * Read by showWishes and by the background task when it runs, so the mode set at that moment
	 * decides both the request and which indicator stops.
	 */
	int mode = refreshMode;

	View rootView;
	XListView listView;
	HintView hintView;

	/**
	 * Each support gets its own request; one still running is sent too.
	 */
	private void sendSupport(String wishid, String myuid) {
		new SendSupportTask().execute(wishid, myuid);
		EventReporter.reportSimpleEvent("send_support");
	}

	/**
	 * Called once from onCreateView; it must run before any load, because loads use listView and
	 * hintView.
	 */
	private void initList() {
		listView = (XListView) rootView.findViewById(R.id.wish_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new WishListAdapter(context, wishes);
		listView.setAdapter(adapter);
		initHint();
	}

	private void initHint() {
		hintView = (HintView) rootView.findViewById(R.id.hint);
		hintView.setErrorListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWishes();
			}
		});
	}

	@Override
	public void onRefresh() {
		mode = refreshMode;
		loadWishes();
	}

	/**
	 * Both modes replace the list contents with wishList.wishes; nothing is appended on load-more.
	 */
	void showWishes(WishList wishList) {
		if (mode == refreshMode) {
			listView.stopRefresh(true);
		}
		if (mode == loadMoreMode) {
			listView.stopLoadMore();
		}
		if (wishList != null) {
			// A checked list is shown as a data error and leaves the current rows and filterDate
			// untouched.
			if (!wishList.isChecked()) {
				wishes.clear();
				wishes.addAll(wishList.wishes);
				adapter.notifyDataSetChanged();
				filterDate = wishList.sendTime;
				hintView.setState(HintState.HINDDEN);
			} else {
				hintView.setState(HintState.DATA_ERROR);
			}
		} else if (wishes.isEmpty()) {// 当前无缓存数据
			hintView.setState(HintState.NO_DATA);
		}

	}

	@Override
	public void onLoadMore() {
		mode = loadMoreMode;
		loadWishes();
	}

	/**
	 * Used by refresh, load-more, the error hint and onResume alike; the current mode decides how
	 * the request is built.
	 */
	void loadWishes() {
		if (ApiClient.getInstance(context).hasCachedWishes()) {
			showWishes(ApiClient.getInstance(context).getCachedWishes());
		} else {
			hintView.setState(HintState.LOADING,
					context.getString(R.string.getting_all_wish), "");
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		loadTask = new WishListLoadTask();
		loadTask.execute();
	}

	class WishListLoadTask extends BaseAsyncTask<Void, Void, WishList> {

		@Override
		protected WishList doInBackground(Void... params) {
			WishList wishList = null;
			try {
				JSONObject object = new JSONObject();
				object.put("filterMinAge", 0);
				object.put("filterMaxAge", 100);
				object.put("filterSex", 0);
				object.put("filterStarSign", 0);
				// Example: the first refresh has filterDate 0, so it is omitted. After a response
				// with sendTime T, load-more sends T. A refresh never sends it.
				if (0 != filterDate && mode == loadMoreMode) {
					object.put("filterDate", filterDate);
				}
				object.put("timeZone", AppUtils.getLanguage(context));
				object.put("sort", 1);
				object.put("upDown", mode);
				object.put("uid", MainApplication.getInstance().getUserData().uid);
				// The second argument is true only for refresh.
				wishList = ApiClient.getInstance(context).fetchWishList(
						object.toString(), (mode == refreshMode));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return wishList;
		}

		@Override
		protected void onPostExecute(WishList result) {
			super.onPostExecute(result);
			showWishes(result);
		}
	}

	class WishListAdapter extends BaseAdapter {
		int viewTypeFirst = 0;
		int viewTypeSecond = 1;
		Context context;
		List<WishRow> wishes;

		private LayoutInflater inflater;

		public WishListAdapter(Context c, List<WishRow> items) {
			this.context = c;
			this.wishes = items;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public WishRow getWish(int position) {
			return wishes.get(position);
		}

		@Override
		public int getCount() {
			return wishes.size();
		}

		@Override
		public Object getItem(int i) {
			return getWish(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; rows are handled by position and by the captured WishRow.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final WishItemHolder holder;
			// A new view caches its children in a holder stored as the view's tag, and recycled
			// views reuse that holder.
			if (view == null) {
				holder = new WishItemHolder();

				view = inflater.inflate(R.layout.net_wish_list_item, null);
				holder.content = (TextView) view.findViewById(R.id.wish_content);
				holder.age = (TextView) view.findViewById(R.id.wish_age);
				holder.mainLayout = (LinearLayout) view
						.findViewById(R.id.sll_main);
				holder.supportIcon = (ImageView) view.findViewById(R.id.support);
				holder.genderIcon = (ImageView) view.findViewById(R.id.gender);
				holder.supportCount = (TextView) view
						.findViewById(R.id.support_count);
				holder.supportLayout = (LinearLayout) view
						.findViewById(R.id.support_ll);
				view.setTag(holder);
			} else {
				holder = (WishItemHolder) view.getTag();
			}

			// final so that this bind's click listeners capture this row; a recycled view gets new
			// listeners on each bind.
			final WishRow wish = wishes.get(i);

			// The tag span covers "#topic#", for example topic "love" gives "#love#", span 0 to
			// 6. The highlight runs from 6 to the end of the content.
			String hashtagText = "#" + wish.topic + "#";
			String contentText = hashtagText + wish.content;
			SpannableStringBuilder spannableString = new SpannableStringBuilder(contentText);
			spannableString.setSpan(new HashTagSpan(WishAllFragment.this.context), 0, hashtagText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new HighlightSpan(WishAllFragment.this.context), hashtagText.length(), contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(spannableString);
			holder.content.setTag(wish);
			// LinkMovementMethod lets any clickable span in the text receive taps.
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			holder.age.setText(WishAllFragment.this.context.getString(R.string.wish_age,wish.wishAge));
			// Counts above 99 are capped for display; for example 150 shows "99+", while 99 shows
			// "99".
			String status = wish.supportCount+"";
			if(wish.supportCount>99){
				status = "99+";
			}
			holder.supportCount.setText(status);

			// Gender 2 is female and 1 is male; any other value clears the icon, so a recycled row
			// does not keep the previous wish's icon.
			if (wish.gender == 2) {
				holder.genderIcon.setImageResource(R.drawable.gender_female);
			} else if (wish.gender == 1) {
				holder.genderIcon.setImageResource(R.drawable.gender_male);
			} else {
				holder.genderIcon.setImageDrawable(null);
			}

			if(wish.supported){
				holder.supportIcon.setImageResource(R.drawable.supported);
			}else{
				holder.supportIcon.setImageResource(R.drawable.support);
			}

			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WishAllFragment.this.context,
							ChatActivity.class);
					intent.putExtra("model", wish);
					intent.putExtra("touid", wish.uid);
					intent.putExtra("fromuid",
							MainApplication.getInstance().getUserData().uid);
					WishAllFragment.this.context.startActivity(intent);
				}
			});
			holder.supportLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first tap per wish acts; the local count and flag change before any
					// server reply.
					if (!wish.supported) {
						((ImageView) v.findViewById(R.id.support))
								.setImageResource(R.drawable.supported);
						wish.supportCount+=1;
						wish.supported = true;
						// Rebinding the rows makes the incremented count text appear.
						adapter.notifyDataSetChanged();
						//send support
						Message message = new Message();
						message.what = 1001;
						Bundle bundle = new Bundle();
						bundle.putString("wishId", wish.id);
						bundle.putString("wishUid", wish.uid);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			});
			return view;
		}
	}

	class WishItemHolder {
		TextView age;
		TextView content;
		ImageView genderIcon;
		TextView supportCount;
		ImageView supportIcon;
		LinearLayout supportLayout;
		LinearLayout mainLayout;
	}

	public class SendSupportTask extends BaseAsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... args) {
			// Stays false if building the request JSON throws; otherwise it holds what
			// ApiClient.sendSupport returns.
			boolean success = false;
			try {
				JSONObject object = new JSONObject();
				object.put("uid", MainApplication.getInstance().getUserData().uid);
				object.put("wishId", args[0]);
				object.put("wishUid", args[1]);
				object.put("age", MainApplication.getInstance().getUserData().getAge());
				object.put("starSign", MainApplication.getInstance().getUserData().getConstellationIndex());
				object.put("timeZone", AppUtils.getLanguage(context));
				success = ApiClient.getInstance(context).sendSupport(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return success;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity context, so row clicks can start ChatActivity without a new-task flag.
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_all_wish, container, false);
		initList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume with whatever mode was last set.
		loadWishes();
	}

}

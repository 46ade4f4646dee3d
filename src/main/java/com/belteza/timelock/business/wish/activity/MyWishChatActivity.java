/*
 * Shows one wish passed in as the "model" extra, with its replies listed below it and a button to
 * support it. onCreate reads the WishRow, sets up the title bar and calls initViews, which
 * attaches ReplyAdapter to the shared replies list, starts ChatLoadTask and draws the wish header.
 * A support tap updates the icon and count on the spot, then posts message 1001. The handler
 * passes the wish id and owner uid to sendSupport, which runs SupportTask. Tapping a reply opens
 * ChatActivity for that wish with the reply's sender and receiver uids.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.wish.model.WishItem;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.view.HashTagSpan;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWishChatActivity extends BaseActivity {
    NavigationBar navigationBar;

    TextView contentText;
    TextView ageText;
    TextView supportCount;
    ImageView genderIcon;
    ImageView supportButton;

    LinearLayout mainLayout;
    ListView replyList;

    ReplyAdapter adapter;

    /**
     * ReplyAdapter holds this same list object and ChatLoadTask clears and refills it in place, so
     * the field must keep pointing at this list.
     */
    List<WishItem> replies = new ArrayList<WishItem>();

    /**
     * Read from the intent in onCreate before initViews. showWish and ChatLoadTask read its
     * fields, and the support click changes supported and supportCount on this same object.
     */
    WishRow wish = null;

    /**
     * Each task field holds the last task started, so its starter can cancel it before creating a
     * new one.
     */
    ChatLoadTask loadTask;

    SupportTask supportTask;

    private void initViews() {
        contentText = (TextView) findView(R.id.wish_content);
        ageText = (TextView) findView(R.id.wish_age);
        mainLayout = (LinearLayout) findView(R.id.sll_main);
        supportButton = (ImageView) findView(R.id.support);
        genderIcon = (ImageView) findView(R.id.gender);
        supportCount = (TextView) findView(R.id.support_count);

        replyList = (ListView) findView(R.id.replay_list);
        adapter = new ReplyAdapter(this, replies);
        replyList.setAdapter(adapter);

        // The chat target is built from the tapped reply: the WishRow carries the wish id and the
        // reply's toUid as uid, and toUid and fromUid also travel as separate extras.
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                WishRow chatWish = new WishRow();
                chatWish.id = adapter.getReply(i).wishId;
                chatWish.uid = adapter.getReply(i).toUid;
                intent.putExtra("model", chatWish);
                intent.putExtra("touid", adapter.getReply(i).toUid);
                intent.putExtra("fromuid", adapter.getReply(i).fromUid);

                startActivity(intent);
            }
        });

        // The load starts only after the adapter is attached, because ChatLoadTask's onPostExecute
        // calls notifyDataSetChanged on it.
        loadReplies();

        showWish(wish);
    }

    private void showWish(final WishRow wish) {
        // With topic "run" and content "daily", the text is "#run#daily" and HashTagSpan covers
        // 0..5.
        String topTagStr = "#" + wish.topic + "#";
        String text = topTagStr + wish.content;
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        span.setSpan(new HashTagSpan(getApplicationContext()), 0, topTagStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(span);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        ageText.setText(getString(R.string.wish_age, wish.wishAge));

        showSupportCount(wish);
        // gender 2 shows the female icon and 1 the male icon. Any other value keeps the layout's
        // default.
        if (wish.gender == 2)  genderIcon.setImageResource(R.drawable.gender_female);
        else if (wish.gender == 1) genderIcon.setImageResource(R.drawable.gender_male);

        // The icon shows the supported flag as it arrived in the extra; the click listener below
        // changes it only locally.
        if (wish.supported) {
            supportButton.setImageResource(R.drawable.supported);
        } else {
            supportButton.setImageResource(R.drawable.support);
        }

        // The count and icon update immediately, before the request finishes. The request goes
        // through handler message 1001. The supported guard lets only the first tap send; later taps
        // change nothing but the icon.
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportButton.setImageResource(R.drawable.supported);
                if (!wish.supported) {
                    wish.supported = true;
                    // 99 becomes 100 here, which displays as "99+".
                    wish.supportCount++;
                    showSupportCount(wish);
                    Message msg = new Message();
                    msg.what = 1001;
                    Bundle data = new Bundle();
                    data.putString("wishId", wish.id);
                    data.putString("wishUid", wish.uid);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Runs on the thread of the handler that received message 1001. Any held task is cancelled,
     * the new one gets the id and uid in that order, and send_support is reported once per call.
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

    private void setupNavigationBar() {
        navigationBar = (NavigationBar) findView(R.id.title_bar);
        navigationBar.setTitle(getString(R.string.wishes));
        navigationBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        navigationBar.setButtonsVisible(true, false);
        navigationBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navigationBar.setRightBtnBackgroundResource(R.drawable.wish_pool_list);
        navigationBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
    }

    /**
     * Reads the count from the row passed in, so callers update supportCount first. A count of 42
     * shows as "42" and 150 as "99+".
     */
    private void showSupportCount(WishRow wish) {
        String countStr = wish.supportCount + "";
        if(wish.supportCount > 99)
        {
            countStr = "99+";
        }
        supportCount.setText(countStr);
    }

    /**
     * Unlike the support list screen, no loading state is shown here; any held task is cancelled
     * before the new one starts.
     */
    private void loadReplies() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new ChatLoadTask();
        loadTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wish_chat);

        // GetSupportActivity fills id, content, topic, supported, gender, supportCount and wishAge
        // when it starts this screen.
        wish = (WishRow) getIntent().getSerializableExtra("model");

        if (wish == null) {
            loadReplies();
        }

        setupNavigationBar();

        initViews();

        EventReporter.reportSimpleEvent("my_wish_chat");
    }

    // Message 1001 sends a support for the wish in its data
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    sendSupport(msg.getData().getString("wishId"), msg.getData().getString("wishUid"));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Posts the user's uid, the current time in milliseconds and the wish id as one JSON string to
     * getWishReplies.
     */
    class ChatLoadTask extends BaseAsyncTask<Void, Void, List<WishItem>> {
        @Override
        protected List<WishItem> doInBackground(Void... params) {
            List<WishItem> result = null;

            try {
                JSONObject json = new JSONObject();
                json.put("uid", MainApplication.getInstance().getUserData().uid);
                json.put("time", System.currentTimeMillis());
                json.put("wishId", wish.id);
                result = ApiClient.getInstance(getApplicationContext()).getWishReplies(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<WishItem> result) {
            super.onPostExecute(result);

            // A null result, from a JSON error or from the client, leaves the current replies and
            // list untouched.
            if (result != null) {
                replies.clear();
                replies.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    class ReplyHolder {
        TextView ageText;
        TextView timeText;
        TextView contentText;
        ImageView colIcon;
        View newMsgDot;
    }

    /**
     * Reads directly from the activity's replies list, so new data appears only after
     * notifyDataSetChanged.
     */
    class ReplyAdapter extends BaseAdapter {
        List<WishItem> replies;
        Context context;
        private LayoutInflater inflater;

        public ReplyAdapter(Context context, List<WishItem> wishes) {
            this.context = context;
            this.replies = wishes;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * starSign must be 0..11 to index the 12 drawables, or this throws.
         */
        private int getColorRes(int starSign) {
            // Entry i is drawable col_i, so star sign 3 gives col_3. The array is rebuilt on each
            // call.
            int[] colorIds = new int[]{
                    R.drawable.col_0, //0
                    R.drawable.col_1, //1
                    R.drawable.col_2, //2
                    R.drawable.col_3, //3
                    R.drawable.col_4, //4
                    R.drawable.col_5, //5
                    R.drawable.col_6, //6
                    R.drawable.col_7, //7
                    R.drawable.col_8, //8
                    R.drawable.col_9, //9
                    R.drawable.col_10, //10
                    R.drawable.col_11};//11

            return colorIds[starSign];
        }

        public WishItem getReply(int i) {
            return replies.get(i);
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
            // Every row reports id 0, and the item-click listener looks the reply up by position
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyHolder holder;

            // Recycled rows reuse the holder cached in the view's tag, so each field below is set
            // for every position.
            if (convertView == null) {
                holder = new ReplyHolder();

                convertView = inflater.inflate(R.layout.msg_item, null);
                holder.colIcon = (ImageView) convertView.findViewById(R.id.col_view);
                holder.ageText = (TextView) convertView.findViewById(R.id.replay_age);
                holder.timeText = (TextView) convertView.findViewById(R.id.replay_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.replay_content);
                holder.newMsgDot = convertView.findViewById(R.id.new_msg_dot);

                convertView.setTag(holder);
            } else {
                holder = (ReplyHolder) convertView.getTag();
            }

            // The new-message dot is hidden on every bind, so no reply row shows it.
            holder.newMsgDot.setVisibility(View.INVISIBLE);

            WishItem item = replies.get(position);
            holder.contentText.setText(item.content);
            holder.timeText.setText(AppUtils.formatTimeAgo(getApplication(),
                    item
                            .createTime));
            // fromUserStarSign indexes both zodiacNames and the 12-entry colour table, so it must be
            // valid for both.
            holder.ageText.setText(getString(R.string.wish_age_col, item.fromUserAge,
                    MainApplication.zodiacNames[item.fromUserStarSign]));
            holder.colIcon.setImageResource(getColorRes(item.fromUserStarSign));
            return convertView;
        }
    }

    /**
     * Expects params[0] as the wish id and params[1] as the wish owner's uid, the order
     * sendSupport passes them. The body also carries the current user's uid, age and constellation
     * index, plus the value of AppUtils.getLanguage under the key "timeZone".
     */
    public class SupportTask extends BaseAsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            try {
                JSONObject json = new JSONObject();
                json.put("uid", MainApplication.getInstance().getUserData().uid);
                json.put("wishId", params[0]);
                json.put("wishUid", params[1]);
                json.put("age", MainApplication.getInstance().getUserData().getAge());
                json.put("starSign", MainApplication.getInstance().getUserData().getConstellationIndex());
                json.put("timeZone", AppUtils.getLanguage(getApplicationContext()));
                result = ApiClient.getInstance(getApplicationContext()).sendSupport(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

    }
}

/*
 * Lets the user pick one stored topic; tapping a row opens PushWishListActivity with that topic's
 * id. Each resume reloads every topic through queryAllTopics into a list shared with the adapter.
 * The activity finishes when the query returns null or the list is empty, showing a toast in the
 * empty case. Rows reuse the topic list layout, but only the row click is wired, and the title bar
 * shows just the back button.
 */
package com.belteza.timelock.business.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.activity.PushWishListActivity;
import com.belteza.timelock.business.wish.activity.WishListActivity;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

public class TopicSendActivity extends BaseActivity {
    TopicSelectAdapter adapter;
    ListView topicListView;
    NavigationBar navigationBar;

    Context context;

    /**
     * The adapter holds this same instance, so loadTopics changes it in place and
     * notifyDataSetChanged shows the new contents.
     */
    List<TopicModel> topics = new ArrayList<>();

    HintView hintView;

    /**
     * A null result finishes the activity. refreshEmptyState still runs after close, and with the
     * list empty it shows the toast and calls finish again.
     */
    private void loadTopics() {
        TimelockDao timelockDao = new TimelockDao(context);
        timelockDao.getDatabase();
        List<TopicModel> loadedTopics = timelockDao.queryAllTopics();

        if (loadedTopics != null) {
            topics.clear();
            topics.addAll(loadedTopics);
            adapter.notifyDataSetChanged();
        } else {
            topics.clear();
            this.finish();
        }
        timelockDao.close();

        refreshEmptyState();
    }

    /**
     * An empty list closes the screen instead of showing the NO_DATA hint, so the hint here is
     * only ever set to HINDDEN.
     */
    private void refreshEmptyState() {
        if (topics.size() > 0) {
            this.topicListView.setVisibility(View.VISIBLE);
            this.hintView.setState(HintView.HintState.HINDDEN);
        } else {
            ToastUtils.showToastResId(R.string.no_post_wish);
            this.finish();
        }
    }

    /**
     * Needs to run before the first loadTopics, which uses adapter and hintView. The list item
     * listener opens WishListActivity with no id, while the row layout click set in getView goes
     * to PushWishListActivity with the id.
     */
    private void initListViews() {
        topicListView = (ListView) findViewById(R.id.topicList);
        adapter = new TopicSelectAdapter(context, topics);
        topicListView.setAdapter(adapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                context.startActivity(new Intent(context, WishListActivity.class));
            }
        });
        hintView = (HintView) findViewById(R.id.hint);
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("main_topic_create");
                Intent intent = new Intent(context, CreateTopicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only the left button is made visible; the right one still gets a background and an empty
     * handler.
     */
    private void initTitleBar() {
        navigationBar = (NavigationBar) findViewById(R.id.title_bar);
        navigationBar.setTitle(getResources().getString(R.string.select));
        navigationBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        navigationBar.setButtonsVisible(true, false);
        navigationBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navigationBar.setRightBtnBackgroundResource(R.drawable.create_topic_btn);
        navigationBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                TopicSendActivity.this.onBackPressed();
            }
        });
    }

    /**
     * context is assigned before initListViews because the adapter constructor calls
     * getSystemService on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_topic_list);
        context = this;

        initTitleBar();
        initListViews();
    }

    /**
     * Reloads on every resume, so coming back after the last topic is gone closes this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTopics();
    }

    /**
     * Reads the activity's topics list by reference, so getCount always reflects its current size.
     */
    class TopicSelectAdapter extends BaseAdapter {

        List<TopicModel> topics;

        Context context;

        private LayoutInflater inflater;

        public TopicSelectAdapter(Context cxt, List<TopicModel> topics) {
            this.context = cxt;
            this.topics = topics;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public TopicModel getTopic(int position) {
            return topics.get(position);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }

        /**
         * Every row reports id 0; the row click handler takes topic.id from the model instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row and caches its views in a holder only when no view is recycled. Only the
         * row layout listener and the notify styling are set per call; the delete button and alarm
         * area are cached but get no listeners here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicSendItemHolder holder;
            if (convertView == null) {
                holder = new TopicSendItemHolder();
                convertView = inflater.inflate(R.layout.topic_list_item, null);
                holder.topicName = (TextView) convertView
                        .findViewById(R.id.topic_name);
                holder.wishCount = (TextView) convertView
                        .findViewById(R.id.wish_count);
                holder.notifyDays = (TextView) convertView
                        .findViewById(R.id.notify_days);
                holder.alarmIcon = (ImageView) convertView.findViewById(R.id.topic_alarm);
                holder.colorBar = convertView.findViewById(R.id.title_color);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.notifyArea = (LinearLayout) convertView.findViewById(R.id.notify_erea);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (TopicSendItemHolder) convertView.getTag();
            }

            // Final so the click listener captures this row's topic rather than whatever the
            // recycled view shows later.
            final TopicModel topic = this.topics.get(position);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PushWishListActivity.class);
                    intent.putExtra("id", topic.id);
                    context.startActivity(intent);
                }
            });

            holder.topicName.setText(topic.name);
            // The item count goes into the wish_count format as text; topic.items must not be
            // null.
            holder.wishCount.setText(String.format(context.getString(R.string.wish_count), topic.items.size() + ""));
            // Both branches set color, icon and visibility so a recycled row keeps nothing from
            // its previous topic; the notify color differs from the topic list screen.
            if (topic.notify) {
                holder.colorBar.setBackgroundColor(Color.parseColor("#5b8bf4"));
                holder.alarmIcon.setImageResource(R.drawable.alarm_open);
                holder.notifyDays.setVisibility(View.VISIBLE);
                holder.notifyDays.setText(String.format(context.getString(R.string.expire_year), String.valueOf(topic.expireDay)));
            } else {
                holder.colorBar.setBackgroundColor(Color.parseColor("#f18a62"));
                holder.alarmIcon.setImageResource(R.drawable.alarm_close);
                holder.notifyDays.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated view.
     */
    class TopicSendItemHolder {
        LinearLayout itemLayout;
        TextView topicName;
        TextView wishCount;
        TextView notifyDays;
        ImageView alarmIcon;
        View colorBar;
        TextView deleteButton;
        LinearLayout notifyArea;
    }

}

/*
 * Shows the locally stored topics in a list and reloads them from the database on every resume, so
 * changes made in screens started from here show up when the user comes back. onCreate sets up the
 * title bar, list and hint views. onResume then calls loadTopics, which refills the topics list
 * that the adapter shares and switches between the list and an empty-state hint. Each row opens
 * that topic's wishes, opens its alarm settings for a result, or deletes the topic locally and on
 * the server and then reloads. The title bar and the hint both lead to topic creation.
 */
package com.belteza.timelock.business.topic.activity;

import android.app.Activity;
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
import com.belteza.timelock.business.wish.activity.WishListActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends BaseActivity {
    TopicAdapter adapter;
    ListView topicListView;
    NavigationBar titleBar;

    /**
     * Assigned to this activity in onCreate before any view setup, then used by the adapter, the
     * listeners and DeleteTopicTask.
     */
    Context context;

    /**
     * The adapter holds this same instance, so loadTopics changes its contents in place rather
     * than replacing it, and notifyDataSetChanged makes the adapter read the new contents.
     */
    List<TopicModel> topics = new ArrayList<>();

    HintView hintView;

    /**
     * Opens a new DAO for each load and closes it after the query. A null result empties the list,
     * and the list view is then hidden by refreshEmptyState.
     */
    private void loadTopics() {
        TimelockDao timelockDao = new TimelockDao(context);
        timelockDao.getDatabase();
        List<TopicModel> loadedTopics = timelockDao.queryTopics(null);

        if (loadedTopics != null) {
            topics.clear();
            topics.addAll(loadedTopics);
            adapter.notifyDataSetChanged();
        } else {
            topics.clear();
        }
        timelockDao.close();

        // Runs after the list is updated so visibility matches the new size; deleting the last
        // topic leaves size 0 and shows the no-topic hint.
        refreshEmptyState();
    }

    /**
     * Needs initListViews to have run, since both views are looked up there. GONE removes the list
     * from layout while the NO_DATA hint shows its message and create-topic action text.
     */
    private void refreshEmptyState() {
        if (topics.size() > 0) {
            this.topicListView.setVisibility(View.VISIBLE);
            this.hintView.setState(HintView.HintState.HINDDEN);
        } else {
            this.topicListView.setVisibility(View.GONE);
            this.hintView.setState(HintView.HintState.NO_DATA, context.getString(R.string.no_topic), context.getString(R.string.create_new_topic));
        }
    }

    /**
     * Must run before the first loadTopics, which uses adapter and hintView; onCreate calls it,
     * and onResume always follows onCreate.
     */
    private void initListViews() {
        topicListView = (ListView) findViewById(R.id.topicList);
        adapter = new TopicAdapter(context, topics);
        topicListView.setAdapter(adapter);
        // Opens the wish list with no topic id extra; the row handler set in getView passes the
        // id.
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                context.startActivity(new Intent(context, WishListActivity.class));
            }
        });
        hintView = (HintView) findViewById(R.id.hint);
        // The hint's action in the empty state reports an event and then opens topic creation in a
        // new task.
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportSimpleEvent("main_topic_create");
                Intent intent = new Intent(context, CreateTopicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.goto_river).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TopicListActivity.this, WishRiverFragment.class));
            }
        });
    }

    /**
     * Both buttons are shown. Left behaves like the system back key, and right opens topic
     * creation and reports the event after starting it.
     */
    private void initTitleBar() {
        titleBar = (NavigationBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.topic_list));
        titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        titleBar.setButtonsVisible(true, true);
        titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        titleBar.setRightBtnBackgroundResource(R.drawable.add_new_topic);
        titleBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {
                context.startActivity(new Intent(context, CreateTopicActivity.class));
                EventReporter.reportSimpleEvent("topic_right_create");
            }

            @Override
            public void onLeftClick() {
                TopicListActivity.this.onBackPressed();
            }
        });
    }

    /**
     * The layout is set before the init methods look up views, and context is set first because
     * the adapter constructor calls getSystemService on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        context = this;

        initTitleBar();
        initListViews();
    }

    /**
     * Reloading here, not in onCreate, refreshes counts and alarm state each time a screen started
     * from this one closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTopics();
    }

    /**
     * Reads the activity's topics list by reference, so getCount always reflects its current size.
     */
    class TopicAdapter extends BaseAdapter {

        List<TopicModel> topics;

        Context context;

        private LayoutInflater inflater;

        public TopicAdapter(Context cxt, List<TopicModel> topics) {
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
         * Every row reports id 0; the click handlers take topic.id from the model instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row and caches its child views in a holder through setTag only when no view
         * is recycled. A recycled view may have shown another topic, so every listener and both
         * notify branches are set on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicListItemHolder holder;
            if (convertView == null) {
                holder = new TopicListItemHolder();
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
                holder = (TopicListItemHolder) convertView.getTag();
            }

            // Final so each listener below captures this row's topic, not whatever the view shows
            // later.
            final TopicModel topic = this.topics.get(position);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WishListActivity.class);
                    intent.putExtra("id", topic.id);
                    context.startActivity(intent);
                }
            });

            holder.topicName.setText(topic.name);
            // The item count goes into the wish_count format as text, for example 3 items gives
            // "3"; topic.items must not be null.
            holder.wishCount.setText(String.format(context.getString(R.string.wish_count), topic.items.size() + ""));
            // Both branches set color, icon and visibility so a recycled row keeps nothing from
            // its previous topic; expireDay is shown only when notify is on.
            if (topic.notify) {
                holder.colorBar.setBackgroundColor(Color.parseColor("#262626"));
                holder.alarmIcon.setImageResource(R.drawable.alarm_open);
                holder.notifyDays.setVisibility(View.VISIBLE);
                holder.notifyDays.setText(String.format(context.getString(R.string.expire_year), String.valueOf(topic.expireDay)));
            } else {
                holder.colorBar.setBackgroundColor(Color.parseColor("#f18a62"));
                holder.alarmIcon.setImageResource(R.drawable.alarm_close);
                holder.notifyDays.setVisibility(View.GONE);
            }
            // Deletes the local row, starts the server delete, then calls loadTopics, which
            // re-queries so the row disappears and the empty state updates.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportSimpleEvent("topic_list_delete");
                    TimelockDao timelockDao = new TimelockDao(context);
                    timelockDao.getDatabase();
                    timelockDao.deleteTopic(topic.id);
                    timelockDao.close();

                    // Each delete gets its own server task; one still pending runs too, so every
                    // deleted topic also leaves the server.
                    try {
                        // The request body is a JSON string holding the topic id; a JSONException
                        // skips only the server request, since the local delete is already done
                        // and the reload still runs.
                        JSONObject json = new JSONObject();
                        json.put("id", topic.id);
                        new DeleteTopicTask().execute(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadTopics();
                }
            });
            // Passes the topic's alarm fields to ChangeAlarmActivity with request code 1001; the
            // cast holds because the adapter is built with the activity as its context.
            holder.notifyArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent commentIntent = new Intent(context, ChangeAlarmActivity.class);
                    commentIntent.putExtra("topicid", topic.id);
                    commentIntent.putExtra("topicnotify", topic.notify);
                    commentIntent.putExtra("expireday", topic.expireDay);
                    commentIntent.putExtra("rate", topic.notifyDays);
                    ((Activity) context).startActivityForResult(commentIntent, 1001);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView looks them up once per inflated view.
     */
    class TopicListItemHolder {

        LinearLayout itemLayout;
        TextView topicName;
        TextView wishCount;
        TextView notifyDays;
        ImageView alarmIcon;
        View colorBar;
        TextView deleteButton;
        LinearLayout notifyArea;
    }

    /**
     * Sends the first param, the JSON string built by the delete handler, to
     * ApiClient.deleteTopic; it returns nothing and no result is handled.
     */
    class DeleteTopicTask extends BaseAsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            ApiClient.getInstance(context).deleteTopic(params[0]);
            return null;
        }
    }

}

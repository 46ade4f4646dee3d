/*
 * Shows the wishes of one locally stored topic, found by the intent's "id" extra, and lets the
 * user create, edit, finish or unfinish, publish and delete them. loadTopic reads the topic from
 * the database and refills the shared wishes list that WishAdapter renders. Each refresh path
 * calls loadTopic and then notifyDataSetChanged on the UI thread: an OK result from the create or
 * edit screens, and the post-execute step of the finish and delete tasks. onCreate must run
 * initTitleBar and initViews before loadTopic, because loadTopic writes into the views and the
 * adapter's list created there. The finish and delete tasks do their database work on a background
 * thread and reload afterwards.
 */
package com.belteza.timelock.business.wish.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity extends BaseActivity{

    NavigationBar navigationBar;
    private TopicModel topic ;
    /**
     * This one list instance is handed to WishAdapter and is only cleared and refilled in place,
     * so the adapter always reads the current wishes without being rebuilt.
     */
    private List<WishRow> wishes = new ArrayList<WishRow>();
    private ListView wishListView;
    private TextView topicNameView;
    private TextView wishCountView;
    private TextView emptyView;
    private WishAdapter adapter;
    
    /**
     * Request code for the publish screen. An OK result with this code opens WishRiverFragment
     * instead of reloading. Any other code, 1001 from create or 1002 from edit, reloads the topic.
     */
    int riverRequestCode = 10001;
    
    /**
     * Queries topics by the intent's id and uses the first match. If there is no match, topic is
     * set to null and the activity finishes before any view is touched.
     */
    private void loadTopic(){
        String topicId = getIntent().getStringExtra("id");
        TimelockDao dao = new TimelockDao(getApplicationContext());
        // The database is fetched before the query, and the DAO is closed as soon as the list is
        // returned, so no connection is held while the views are updated.
        dao.getDatabase();
        List<TopicModel> topics = dao.queryTopics(topicId);
        dao.close();
        if(topics == null || topics.isEmpty()){
            topic = null;
            finish();
            return;
        }
        topic = topics.get(0);
        wishes.clear();
        // The topic's items are copied into the adapter's shared list rather than replacing the
        // reference. Clearing first stops a reload from duplicating rows.
        wishes.addAll(topic.items);
        int count = topic.items.size();
        // The count goes into the string resource as text, so 3 wishes pass "3" to the wish_count
        // format.
        wishCountView.setText(getString(R.string.wish_count, "" + count));
        topicNameView.setText(topic.name);
        // Exactly one of the list and the empty-info text is visible. Zero wishes shows the empty
        // text, and any other count shows the list.
        if(count == 0){
            wishListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else{
            wishListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    
    private void initViews(){
        topicNameView = (TextView) findView(R.id.topic_name);
        wishCountView = (TextView) findView(R.id.wish_count);
        emptyView = (TextView) findView(R.id.empty_info);
        wishListView = (ListView) findView(R.id.wish_list);
        // The adapter is built over the still-empty wishes list, which loadTopic fills afterwards
        // in onCreate.
        adapter = new WishAdapter(this, wishes);
        wishListView.setAdapter(adapter);
        findView(R.id.create_wish).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(),CreateWishActivity.class);
                // The topic's id and name go to the create screen, and request code 1001 makes an
                // OK result reload the topic.
                it.putExtra("id",topic.id);
                it.putExtra("topic",topic.name);
                startActivityForResult(it, 1001);
            }
        });
    }
    
    private void initTitleBar() {
        navigationBar = (NavigationBar) findView(R.id.title_bar);
        navigationBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        navigationBar.setButtonsVisible(true,false);
        navigationBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navigationBar.setRightBtnBackgroundResource(R.drawable.selector_live_share);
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
     * Nothing happens unless the result is RESULT_OK. A cancelled create, edit or publish leaves
     * the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if (requestCode==riverRequestCode) {
                Intent it = new Intent(WishListActivity.this,WishRiverFragment.class);
                startActivity(it);
            } else {
                loadTopic();
                adapter.notifyDataSetChanged();
            }
            
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        initTitleBar();
        initViews();
        loadTopic();
        EventReporter.reportSimpleEvent("wish_list_in");
    }
    
    /**
     * Renders rows from the list it was given, which is the activity's wishes list, so
     * notifyDataSetChanged after loadTopic is enough to redraw.
     */
    class WishAdapter extends BaseAdapter {

        List<WishRow> wishes;
        Context context;

        private LayoutInflater inflater;

        public WishAdapter(Context c, List<WishRow> wishes) {
            this.context = c;
            this.wishes = wishes;
            inflater = (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public WishRow getWish(int position) {
            return wishes.get(position);
        }

        @Override
        public int getCount() {
            return wishes.size();
        }

        @Override
        public Object getItem(int pos) {
            return getWish(pos);
        }

        /**
         * Every row reports id 0, so rows are identified only by position.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Inflates a row only when no recycled view is supplied and caches its child views in a
         * ViewHolder stored as the tag. Every field is then reset for the current wish, because a
         * recycled row still shows the previous wish's state.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.wish_list_item, null);
                holder.wishContent = (TextView)v.findViewById(R.id.wish_content);
                holder.ageView = (TextView)v.findViewById(R.id.age);
                holder.finishAgeView = (TextView)v.findViewById(R.id.finish_age);
                holder.sendButton = (ImageView)v.findViewById(R.id.send);
                holder.finishButton = (ImageView)v.findViewById(R.id.finish);
                holder.mainContent = (LinearLayout)v.findViewById(R.id.main_content);
                holder.deleteButton = (TextView) v.findViewById(R.id.tv_delete);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final WishRow wish = wishes.get(position);
            holder.wishContent.setText(wish.content);
            holder.ageView.setText(getString(R.string.wish_age,wish.wishAge));
            // setFlags replaces all paint flags. Finished wishes get strike-through alone, and
            // unfinished wishes get 0 to clear a strike-through left by a recycled row.
            // Anti-aliasing is turned back on just below because both calls remove it.
            if(wish.finished) {
                holder.wishContent.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
                holder.finishAgeView.setText(getString(R.string.finish_age,wish.finishAge));
            } else {
                holder.wishContent.getPaint().setFlags(0);
                holder.finishAgeView.setText("");
            }
            holder.wishContent.getPaint().setAntiAlias(true);
            // Only unfinished wishes open the edit screen. Taps on finished ones do nothing, and
            // request code 1002 reloads on an OK result.
            holder.mainContent.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (!wish.finished) {
                        Intent it = new Intent(getApplicationContext(),EditWishActivity.class);
                        it.putExtra("id",wish.id);
                        it.putExtra("content",wish.content);
                        startActivityForResult(it, 1002);
                    }
                }
            });
            holder.finishButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Each tap gets its own task; one still pending runs too, so no tapped wish
                    // is lost.
                    // Arguments are the wish id, the toggled state ("0" if it is finished now,
                    // otherwise "1") and the content.
                    new FinishWishTask().execute(wish.id,wish.finished ? "0" : "1", wish.content);
                    EventReporter.reportSimpleEvent("wish_finish");
                }
            });
            // The send button is hidden for published wishes. The click handler below still checks
            // the flag and shows a toast instead of opening the publish screen.
            if (wish.published) {
                holder.sendButton.setVisibility(View.GONE);
            } else {
                holder.sendButton.setVisibility(View.VISIBLE);
            }
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (wish.published) {
                        ToastUtils.showToast("had published");
                        return;
                    }
                    Intent it = new Intent(getApplicationContext(),PublishWishActivity.class);
                    // The publish screen receives the topic id as "pid" and the wish id as "id".
                    it.putExtra("pid",topic.id);
                    it.putExtra("topic",topic.name);
                    it.putExtra("id",wish.id);
                    it.putExtra("content",wish.content);
                    startActivityForResult(it, riverRequestCode);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the finish button, each tap gets its own task.
                    new DeleteWishTask().execute(wish.id);
                    EventReporter.reportSimpleEvent("wish_delete");
                }
            });

            return v;
        }

    }

    /**
     * Holds the row's child views so getView can skip findViewById on recycled rows.
     */
    class ViewHolder{
        TextView wishContent;
        TextView ageView;
        TextView finishAgeView;
        ImageView sendButton;
        ImageView finishButton;
        LinearLayout mainContent;
        TextView deleteButton;
    }
    /**
     * Takes three string arguments: the wish id, the new finished state "0" or "1", and the
     * content. It writes the local row first, then sends the same state to the server, and reloads
     * the list on the UI thread when done.
     */
    class FinishWishTask extends BaseAsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            ContentValues values = new ContentValues();
            // The "0" or "1" argument is parsed to an integer for the isfinish column. finishage
            // is set to the user's current age in both directions.
            values.put("isfinish", Integer.valueOf(params[1]));
            values.put("finishage",MainApplication.getInstance().userData.getAge());
            TimelockDao dao = new TimelockDao(getApplicationContext());
            dao.getDatabase();
            dao.updateWish(params[0],values);
            dao.close();
            //update status
            try {
                JSONObject json = new JSONObject();
                json.put("id", params[0]);
                json.put("isfinish", params[1]);
                json.put("content", params[2]);
                ApiClient apiClient = ApiClient.getClient(getApplicationContext());
                // The server call's outcome is not checked here, so onPostExecute reloads from the
                // local database either way.
                apiClient.updateWishStatus(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadTopic();
            adapter.notifyDataSetChanged();
        }
        
    }
    /**
     * Deletes the wish from the local database only, with the wish id as its single argument, and
     * then reloads the list on the UI thread.
     */
    class DeleteWishTask extends BaseAsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            TimelockDao dao = new TimelockDao(getApplicationContext());
            dao.getDatabase();
            dao.deleteWish(params[0]);
            dao.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadTopic();
            adapter.notifyDataSetChanged();
        }

    }
}

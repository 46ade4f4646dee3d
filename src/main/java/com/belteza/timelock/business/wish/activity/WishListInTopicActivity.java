/*
 * Fetches the wishes of one topic, named by the intent's "pname" extra, from the server and lists
 * them with a styled #topic# prefix, the wisher's age, a gender icon and a support count.
 * LoadWishesTask appends the fetched wishes to the list shared with NetWishAdapter and moves the
 * HintView to hidden, error or no-data. Tapping the hint after an error calls loadWishes again,
 * which cancels any load still running. Tapping a row's support area updates that wish in memory
 * at once, then posts message 1001 to messageHandler, which starts a SupportWishTask on the server
 * side. onCreate stores the application context before initList, because both the adapter and the
 * hint read it.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.service.WishService;
import com.belteza.timelock.business.wish.view.HashTagSpan;
import com.belteza.timelock.business.wish.view.HighlightSpan;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.HintView;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListInTopicActivity extends BaseActivity{

    NavigationBar titleBar;
    ListView wishListView;
    ImageButton moreButton;
    NetWishAdapter adapter;
    Context context;
    List<WishRow> wishes = new ArrayList<WishRow>();
    LoadWishesTask loadTask;
    HintView hintView;
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper. It
     * reads the wish id and owner uid from the message's bundle and acts only on what 1001.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    
                    sendSupport(msg.getData().getString("wishId"),
                            msg.getData().getString("wishUid"));
                    break;

                default:
                    break;
            }
        };
    };
    
    /**
     * Each support gets its own task; one still pending is sent too.
     */
    private void sendSupport(String wishId,String wishUid) {
        new SupportWishTask().execute(wishId,wishUid);
        EventReporter.reportSimpleEvent("send_support");
    }
    
    private void initList() {
        wishListView = (ListView) findView(R.id.wish_list);
        moreButton = (ImageButton) findView(R.id.more_section);
        // The adapter gets the application context and the shared wishes list, which
        // LoadWishesTask fills later.
        adapter = new NetWishAdapter(context, wishes);
        wishListView.setAdapter(adapter);
        initHint();
    }
    
    private void initHint() {
        hintView = (HintView) findView(R.id.hint);
        // The hint starts in the loading state with the "getting all wish" text until
        // LoadWishesTask reports an outcome.
        hintView.setState(HintView.HintState.LOADING, context.getString(R.string.getting_all_wish), "");
        hintView.setErrorListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The error view doubles as a retry button and restarts the fetch for the same
                // topic.
                loadWishes();
            }
        });
    }
    
    private void initTitleBar() {
        titleBar = (NavigationBar) findView(R.id.title_bar);
        titleBar.setTitle(getString(R.string.topic_list_title));
        titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        titleBar.setButtonsVisible(true,false);
        titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        titleBar.setRightBtnBackgroundResource(R.drawable.wish_pool_list);
        titleBar.setListener(new NavigationBar.NavigationListener() {
            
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
     * Cancels any earlier load before starting a new one, so one LoadWishesTask is tracked at a
     * time. The topic name comes from the intent's "pname" extra on every call.
     */
    void loadWishes() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadWishesTask();
        loadTask.execute(getIntent().getStringExtra("pname"));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_wish);
        // The application context is stored here and is used by the adapter, the hint text and the
        // chat intent.
        context = getApplicationContext();
        initTitleBar();
        initList();
        loadWishes();
        EventReporter.reportSimpleEvent("wish_list_in_topic");
    }

    /**
     * Caches a server-wish row's child views so recycled rows avoid repeated lookups.
     */
    class NetViewHolder{
        TextView wishContent;
        TextView wishAgeView;
        ImageView supportIcon;
        ImageView genderIcon;
        TextView supportCountView;
        LinearLayout mainContent;
        LinearLayout supportLayout;
    }

    class NetWishAdapter extends BaseAdapter {

        List<WishRow> wishes;
        Context context;

        private LayoutInflater inflater;

        public NetWishAdapter(Context c, List<WishRow> wishes) {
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

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Inflates a row only when none is recycled, then rebinds every field from the wish at
         * this position.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            NetViewHolder holder = null;
            if (v == null) {
                holder = new NetViewHolder();
                v = inflater.inflate(R.layout.net_wish_list_item, null);
                holder.wishContent = (TextView)v.findViewById(R.id.wish_content);
                holder.wishAgeView = (TextView)v.findViewById(R.id.wish_age);
                holder.mainContent = (LinearLayout)v.findViewById(R.id.sll_main);
                holder.supportIcon = (ImageView)v.findViewById(R.id.support);
                holder.genderIcon = (ImageView)v.findViewById(R.id.gender);
                holder.supportCountView = (TextView)v.findViewById(R.id.support_count);
                holder.supportLayout = (LinearLayout) v.findViewById(R.id.support_ll);
                v.setTag(holder);
            } else {
                holder = (NetViewHolder) v.getTag();
            }
            final WishRow wish = wishes.get(position);
            holder.wishContent.setText(wish.content);
            
            // "#topic#" prefix styled separately from the wish text
            String topic = "#"+wish.topic+"#";
            String content = topic+wish.content;
            // For topic "travel" and content "see sea", the text is "#travel#see sea". HashTagSpan
            // covers 0 to 8 and HighlightSpan covers 8 to 15.
            SpannableStringBuilder style=new SpannableStringBuilder(content);  
            style.setSpan(new HashTagSpan(context),0,topic.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
            style.setSpan(new HighlightSpan(context),topic.length(),content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
            holder.wishContent.setText(style);
            holder.wishContent.setTag(wish);
            // LinkMovementMethod lets clickable spans in the text receive taps.
            holder.wishContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.wishAgeView.setText(getString(R.string.wish_age,wish.wishAge));
            // The support count is capped for display: 99 shows "99" and 100
            // shows "99+".
            String countStr = ""+wish.supportCount;
            if(wish.supportCount > 99) {
                countStr = "99+";
            }
            holder.supportCountView.setText(countStr);
            // gender 2 shows the female icon and 1 the male icon. Any other value shows none, so a
            // recycled row drops the earlier wish's icon.
            if(wish.gender==2) {
                holder.genderIcon.setImageResource(R.drawable.gender_female);
            }else if(wish.gender==1) {
                holder.genderIcon.setImageResource(R.drawable.gender_male);
            }else {
                holder.genderIcon.setImageDrawable(null);
            }
            // The icon reflects whether this user already supported the wish. It is reset on every
            // bind because rows are recycled.
            if(wish.supported) {
                holder.supportIcon.setImageResource(R.drawable.supported);
            } else {
                holder.supportIcon.setImageResource(R.drawable.support);
            }
            holder.mainContent.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The intent is started from the application context rather than an activity,
                    // which is why FLAG_ACTIVITY_NEW_TASK is set below.
                    Intent it = new Intent(context,ChatActivity.class);
                    it.putExtra("model",wish);
                    it.putExtra("touid", wish.uid);
                    it.putExtra("fromuid",
                            MainApplication.getInstance().getUserData().uid);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
            });
            holder.supportLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only a wish not yet supported reacts. The count and flag change in memory
                    // and the list redraws before the server call is made, so the row shows the
                    // support immediately.
                    if (!wish.supported) {
                        // v is the support layout itself, so this lookup finds the support icon
                        // inside the tapped row.
                        ImageView supportView = (ImageView) v.findViewById(R.id.support);
                        supportView.setImageResource(R.drawable.supported);
                        wish.supportCount = wish.supportCount+1;
                        wish.supported = true;
                        adapter.notifyDataSetChanged();
                        // The server call is not started here. Message 1001 carries the wish id
                        // and the owner uid to messageHandler, which calls sendSupport.
                        Message msg = new Message();
                        msg.what = 1001;
                        Bundle data = new Bundle();
                        data.putString("wishId", wish.id);
                        data.putString("wishUid", wish.uid);
                        msg.setData(data);
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            return v;
        }

    }


    
    /**
     * Requests the topic's wishes with fixed filters: ages 0 to 100, sex 0, star sign 0, sort 1
     * and upDown 1. The topic name is sent as both wishTitle and pname, with the current user's
     * uid and the value from AppUtils.getLanguage as timeZone.
     */
    class LoadWishesTask extends BaseAsyncTask<String, Void, WishService.WishList> {

        @Override
        protected WishService.WishList doInBackground(String... params) {
            WishService.WishList result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("filterMinAge", 0);
                json.put("filterMaxAge", 100);
                json.put("filterSex", 0);
                json.put("filterStarSign", 0);
                json.put("wishTitle", params[0]);
                json.put("timeZone", AppUtils.getLanguage(getApplicationContext()));
                json.put("sort", 1);
                json.put("upDown", 1);
                json.put("pname", params[0]);
                json.put("uid", MainApplication.getInstance().getUserData().uid);
                ApiClient apiClient = ApiClient.getClient(getApplicationContext());
                result = apiClient.fetchWishList(json.toString());
            } catch (JSONException e) {
                // A JSONException leaves the result null, which onPostExecute shows as the no-data
                // state.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(WishService.WishList result) {
            super.onPostExecute(result);
                // There are three outcomes. A null result shows no-data, and a result whose
                // isChecked() is true shows data-error. Any other result has its wishes appended
                // to the existing list and hides the hint.
                if (result != null) {
                    if (!result.isChecked()) {
                        wishes.addAll(result.wishes);
                        adapter.notifyDataSetChanged();
                        hintView.setState(HintView.HintState.HINDDEN);
                    } else {
                        hintView.setState(HintView.HintState.DATA_ERROR);
                    }
                } else {
                    hintView.setState(HintView.HintState.NO_DATA);
                }
        }
    }
    
  /**
   * Sends one support for a wish, taking the wish id and the owner uid as arguments. The request
   * carries the current user's uid, age, star-sign index and language value. It defines no
   * onPostExecute, so its Boolean result is not read here.
   */
  public  class SupportWishTask extends BaseAsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false if building the JSON request throws, because the API call is then
            // skipped.
            Boolean result = false;
            try {
                JSONObject json = new JSONObject();
                json.put("uid",MainApplication.getInstance().getUserData().uid);
                json.put("wishId",params[0]);
                json.put("wishUid", params[1]);
                json.put("age", MainApplication.getInstance().getUserData().getAge());
                json.put("starSign", MainApplication.getInstance().getUserData().getConstellationIndex());
                json.put("timeZone", AppUtils.getLanguage(getApplicationContext()));
                ApiClient apiClient = ApiClient.getClient(getApplicationContext());
                result = apiClient.supportWish(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

    }
}

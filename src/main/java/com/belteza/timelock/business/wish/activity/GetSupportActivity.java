/*
 * Shows the supports the signed-in user has received as a list, reloading it from the server and
 * binding each entry as a tappable row. onCreate sets up the title bar, then setupViews attaches
 * SupportAdapter to the shared supports list, wires the hint view and starts the first
 * GetSupportTask. Each load cancels any task still held, and its result reaches showSupports,
 * which either refills the list in place or shows the no-data hint. Tapping a row copies its
 * WishDetail into a WishRow and opens MyWishChatActivity with it.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.wish.model.WishDetail;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.view.HighlightSpan;
import com.belteza.timelock.business.wish.view.UserSpan;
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

public class GetSupportActivity extends BaseActivity {
    NavigationBar navigationBar;

    /**
     * Holds the last started load so loadSupports can cancel it before starting another; null
     * until the first load.
     */
    GetSupportTask loadTask;

    EditText replyContent;
    ImageView sendButton;

    ListView supportList;
    SupportAdapter adapter;
    /**
     * SupportAdapter keeps this same list object, so showSupports clears and refills it rather
     * than replacing it; assigning a new list here would leave the adapter showing the old one.
     */
    List<WishDetail> supports = new ArrayList<>();
    HintView hintView;

    // Message 1001 reloads the support list
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    loadSupports();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * setupHintView must run before loadSupports, because loadSupports sets the hint view to its
     * loading state as its first step and hintView would still be null otherwise.
     */
    private void setupViews() {
        replyContent = (EditText) findView(R.id.replay_content);
        sendButton = (ImageView) findView(R.id.send_replay);

        supportList = (ListView) findView(R.id.support_list);
        adapter = new SupportAdapter(this, supports);
        supportList.setAdapter(adapter);
        supportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        setupHintView();
        loadSupports();
    }

    /**
     * Any non-null result, even an empty list, replaces the rows and hides the hint, so an empty
     * result shows an empty list rather than the no-data message. Only a null result shows the
     * no-data hint, and then the rows from an earlier load stay in place.
     */
    private void showSupports(List<WishDetail> result) {
        if (result != null) {
            if (result != null) {
                supports.clear();
                supports.addAll(result);
            }

            adapter.notifyDataSetChanged();

            hintView.setState(HintView.HintState.HINDDEN);
        } else {
            hintView.setState(HintView.HintState.NO_DATA, "", getString(R.string.no_support));
        }
    }

    /**
     * The error listener repeats the same request, so the hint view also acts as a retry button.
     */
    private void setupHintView() {
        this.hintView = (HintView) findView(R.id.hint);
        this.hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSupports();
            }
        });
    }

    /**
     * Sends a JSON body holding just the user's uid, for example {"uid":"u1"}, and hands the list
     * returned by getSupports to showSupports in onPostExecute.
     */
    class GetSupportTask extends BaseAsyncTask<Void, Void, List<WishDetail>> {

        @Override
        protected List<WishDetail> doInBackground(Void... params) {
            List<WishDetail> result = null;

            try {
                JSONObject json = new JSONObject();
                json.put("uid", MainApplication.getInstance().getUserData().uid);

                result = ApiClient.getInstance(getApplicationContext()).getSupports(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<WishDetail> result) {
            super.onPostExecute(result);

            showSupports(result);

        }
    }

    private void setupNavigationBar() {
        navigationBar = (NavigationBar) findView(R.id.title_bar);
        navigationBar.setTitle(getString(R.string.got_support));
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
                // The left button acts as the back action, while the right button's click does
                // nothing.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setupNavigationBar();
        setupViews();

        sendBroadcast(new Intent("com.timecycle.screen.clear.support"));

        EventReporter.reportSimpleEvent("msg_all_support");
    }

    /**
     * Shows the loading state, then cancels any task still held and starts a fresh one, so
     * loadTask refers only to the newest request. Called on first setup and on a hint-view retry.
     */
    private void loadSupports() {
        hintView.setState(HintView.HintState.LOADING);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new GetSupportTask();
        loadTask.execute();
    }

    class SupportItemHolder {
        TextView ageText;
        TextView timeText;
        TextView contentText;
        LinearLayout mainLayout;
    }

    /**
     * Reads straight from the list passed in, which is the activity's supports list, so rows
     * change only after showSupports calls notifyDataSetChanged.
     */
    class SupportAdapter extends BaseAdapter {
        List<WishDetail> supports;
        Context context;
        private LayoutInflater inflater;

        public SupportAdapter(Context context, List<WishDetail> supports) {
            this.context = context;
            this.supports = supports;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public WishDetail getSupport(int i) {
            return supports.get(i);
        }

        @Override
        public int getCount() {
            return supports.size();
        }

        @Override
        public Object getItem(int position) {
            return getSupport(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id argument of an item click carries no information.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SupportItemHolder holder;

            // Row views are recycled: child views are looked up once and cached in a holder set as
            // the view's tag. Every field below is rebound for each position, so a reused view
            // never shows an earlier entry.
            if (convertView == null) {
                holder = new SupportItemHolder();

                convertView = inflater.inflate(R.layout.support_item, null);
                holder.ageText = (TextView) convertView.findViewById(R.id.replay_age);
                holder.timeText = (TextView) convertView.findViewById(R.id.replay_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.replay_content);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.sll_main);

                convertView.setTag(holder);
            } else {
                holder = (SupportItemHolder) convertView.getTag();
            }

            final WishDetail detail = this.supports.get(position);

            // With topic "sea" and content "calm", the tag is "#sea#" (length 5) and the text is
            // "#sea#calm" (length 9), so UserSpan covers 0..5 and HighlightSpan covers 5..9.
            String topTagStr = "#" + detail.topic + "#";
            String text = topTagStr + detail.content;
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            span.setSpan(new UserSpan(getApplicationContext()), 0, topTagStr.length(),  android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A new HighlightSpan and paint are built on every bind, with the paint's colour taken
            // from bless_topic_span.
            HighlightSpan highlightSpan = new HighlightSpan(getApplicationContext());
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(getResources().getColor(R.color.bless_topic_span));
            highlightSpan.setTextPaint(textPaint);

            span.setSpan(highlightSpan, topTagStr.length(),  text.length(),  android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            holder.contentText.setText(span);

            final WishRow wish = new WishRow();

            wish.id = detail.wishId;
            wish.topic = detail.topic;
            // The tag gives the content view a WishRow with only the wish id and topic.
            // LinkMovementMethod lets clickable spans in its text react to touches.
            holder.contentText.setTag(wish);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

            // detail.starSign indexes zodiacNames directly, so it must lie within that array's bounds
            // or binding throws.
            holder.ageText.setText(getString(R.string.wish_age_support, detail.age, MainApplication.zodiacNames[detail.starSign]));
            holder.timeText.setText(AppUtils.formatTimeAgo(getApplication(),
                                    detail
                                            .timestamp));

            // A new listener is made per bind and captures this position's detail, so a recycled
            // row opens the entry it now shows. The copied fields travel as the serializable
            // "model" extra, which MyWishChatActivity reads in onCreate.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    WishRow chat_wish = new WishRow();
                    chat_wish.id = detail.wishId;
                    chat_wish.content = detail.content;
                    chat_wish.topic = detail.topic;
                    chat_wish.supported = detail.supported;
                    chat_wish.gender = detail.gender;
                    chat_wish.supportCount = detail.supportCount;
                    chat_wish.wishAge = detail.wishAge;
                    chat_wish.supportCount = detail.supportCount;

                    Intent intent = new Intent(getApplicationContext(), MyWishChatActivity.class);
                    intent.putExtra("model", chat_wish);
                    startActivity(intent);
                }
            };

            holder.mainLayout.setOnClickListener(listener);

            return convertView;
        }
    }
}

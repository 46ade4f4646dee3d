/*
 * Shows a list of topics and opens a topic's wish list when a row is tapped. onCreateView inflates
 * the layout, wires the list and hint view, and calls loadTopics. That method shows cached topics
 * or a loading hint, then starts a LoadTopicsTask whose result goes through showTopics into the
 * topics list the adapter reads. A handler message carrying a wish id and uid starts a
 * SendSupportTask, which posts a JSON support request built from the current user's data. Each
 * task field holds at most one running task, and starting a new one cancels the old.
 */
package com.belteza.timelock.business.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.business.wish.activity.WishListInTopicActivity;
import com.belteza.timelock.business.wish.model.TopicInfo;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.HintView;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllTopicFragment extends Fragment
{

	View rootView;
	ListView listView;
	/**
	 * The same list object is handed to the adapter, so it must be changed in place and never
	 * reassigned, or the list view would stop seeing updates.
	 */
	List<TopicInfo> topics = new ArrayList<TopicInfo>();
	TopicAdapter adapter;
	Context context;
	HintView hintView;
	
	long lastUpdate = 0;
	/**
	 * currentMode picks how showTopics merges results: refresh replaces the list, load-more
	 * appends. It starts as refresh.
	 */
	int modeRefresh = 1;
	int modeLoadMore = 2;
	int currentMode = modeRefresh;

	LoadTopicsTask loadTopicsTask;
	SendSupportTask sendSupportTask;
	
	/**
	 * Message 1001 must carry a Bundle with "wishId" and "wishUid"; other message codes are
	 * ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1001:
				Bundle b = msg.getData();
				sendSupport(b.getString("wishId"),b.getString("wishUid"));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_all_topic, container, false);
		initListView();
		loadTopics();
		return rootView;
	}

    /**
     * Cancels any running support task before starting a new one, and reports the event on every
     * call whatever the request's result.
     */
    private void sendSupport(String id,String uid)
    {
        if (sendSupportTask != null)
        {
            sendSupportTask.cancel(true);
            sendSupportTask = null;
        }
        sendSupportTask = new SendSupportTask();
        sendSupportTask.execute(id,uid);
        EventReporter.reportSimpleEvent("send_support");
    }

	/**
	 * A non-empty result replaces the list in refresh mode and hides the hint, so cached topics
	 * followed by fresh ones never show twice. A null or empty result keeps what is shown; e.g.
	 * with 5 cached topics on screen and a null fetch, the 5 stay and the hint is left alone.
	 * NO_DATA appears only when the list is still empty.
	 */
	private void showTopics(List<TopicInfo> tops)
	{
		if (tops != null && tops.size() > 0)
        {
            if (currentMode == modeRefresh)
            {
                topics.clear();
            }
            topics.addAll(tops);
			adapter.notifyDataSetChanged();
            hintView.setState(HintView.HintState.HINDDEN);
		}
		else
		{
			if(topics.isEmpty())
			{
				hintView.setState(HintView.HintState.NO_DATA);
			}
		}
	}

	/**
	 * Fetches topics off the main thread; onPostExecute hands the list to showTopics on the main
	 * thread.
	 */
	class LoadTopicsTask extends BaseAsyncTask<Void, Void, List<TopicInfo>>
	{
		@Override
        protected List<TopicInfo> doInBackground(Void... params)
		{
			return ApiClient.getInstance(context).fetchAllTopics();
		}

		@Override
        protected void onPostExecute(List<TopicInfo> result)
		{
			super.onPostExecute(result);
			showTopics(result);
		}
	}

    /**
     * Sends the user's uid, age, star-sign index and language with the wish id from params[0];
     * returns the server's answer, or false if building the JSON fails.
     */
    public class SendSupportTask extends BaseAsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                JSONObject json = new JSONObject();
                json.put("uid", MainApplication.getInstance().getUserData().uid);
                json.put("wishId", params[0]);
                json.put("age",MainApplication.getInstance().getUserData().getAge());
                json.put("starSign",MainApplication.getInstance().getUserData().getConstellationIndex());
                json.put("timeZone", AppUtils.getLanguage(context));
                boolean ret = ApiClient.getInstance(context).sendSupport(json.toString());
                return ret;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return false;
        }
    }

	private void initListView()
	{
		listView  = (ListView) rootView.findViewById(R.id.wish_list);
		adapter  = new TopicAdapter(context, topics);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row position indexes the shared topics list directly, as the list view has no
				// header rows.
				TopicInfo top = topics.get(position);
				Intent in = new Intent(context, WishListInTopicActivity.class);
				in.putExtra("pname", top.name);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		});
		initHintView();
	}



	/**
	 * Tapping the hint in its error state retries the whole load.
	 */
	private void initHintView()
	{
		hintView  = (HintView) rootView.findViewById(R.id.hint);
		hintView.setErrorListener(new View.OnClickListener()
		{
			@Override
            public void onClick(View v)
			{
				loadTopics();
			}

		});
	}

	void loadTopics()
	{
        // Show cached topics at once, if any, while a fresh list loads
        if (ApiClient.getInstance(context).hasTopicCache())
        {
            showTopics(ApiClient.getInstance(context).getTopicCache());
        }
        else
        {
            hintView.setState(HintView.HintState.LOADING, context.getString(R.string.getting_all_topic), "");
        }
		// Cancelling with AsyncTask keeps the older task's onPostExecute from running, so a stale
		// result can't land after a newer one.
		if (loadTopicsTask != null)
		{
			loadTopicsTask.cancel(true);
			loadTopicsTask = null;
		}
		loadTopicsTask = new LoadTopicsTask();
		loadTopicsTask.execute();
	}

    /**
     * Reads the fragment's topics list by reference; every item id is 0.
     */
    class TopicAdapter extends BaseAdapter
    {

        List<TopicInfo> topics;
        Context context;
        private LayoutInflater inflater;

        public TopicAdapter(Context context, List<TopicInfo> topics)
        {
            this.context = context;
            this.topics = topics;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public TopicInfo getTopic(int position)
        {
            return topics.get(position);
        }

        @Override
        public int getCount()
        {
            return topics.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getTopic(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses recycled rows through the holder stored in the view's tag, so findViewById
            // runs only when a row is first inflated.
            TopicViewHolder vh = null;
            if (convertView == null)
            {
                vh = new TopicViewHolder();
                convertView = inflater.inflate(R.layout.all_topic_item, null);
                vh.topicName = (TextView) convertView.findViewById(R.id.topicName);
                vh.wishCount = (TextView) convertView.findViewById(R.id.wishNum);
                convertView.setTag(vh);
            }
            else
            {
                vh = (TopicViewHolder) convertView.getTag();
            }

            final TopicInfo topic = topics.get(position);
            vh.topicName.setText(topic.name);
            // The count is passed as a String into the wish_in_topic_num format resource.
            vh.wishCount.setText(AllTopicFragment.this.context.getString(R.string.wish_in_topic_num, topic.wishCount));
            return convertView;
        }
    }

    class TopicViewHolder
    {
        TextView topicName;
        TextView wishCount;
    }
}

/*
 * Creates a topic either from typed text or by tapping a suggested topic loaded from the server.
 * onCreate sets up the title bar and list and starts LoadTopicsTask, which refills the topics list
 * the adapter reads. createTopic inserts the topic locally under a generated id, then starts
 * SaveTopicTask, which closes the screen in onPreExecute and uploads in the background with the
 * sysWish flag set by the caller. The confirm button shows only while the input has non-blank
 * text, and a watcher deletes an emoji typed just before the cursor.
 */
package com.belteza.timelock.business.topic.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

public class CreateTopicActivity extends BaseActivity {

	NavigationBar titleBar;
	EditText topicInput;
	ListView topicList;
	TopicAdapter adapter;
	/**
	 * The adapter holds this same list, so LoadTopicsTask's clear and addAll appear after
	 * notifyDataSetChanged.
	 */
	List<TopicModel> topics = new ArrayList<TopicModel>();
	/**
	 * True for a tapped suggestion, false for typed text; SaveTopicTask reads it when
	 * doInBackground runs.
	 */
	private boolean sysWish = false;
	/**
	 * Kept so a running task can be cancelled before a new one starts.
	 */
	SaveTopicTask saveTask = null;
	LoadTopicsTask loadTask = null;
	
	private void initList() {
		topicList = (ListView) findView(R.id.topicList);
		adapter = new TopicAdapter(this, topics);
		topicList.setAdapter(adapter);

		topicInput = (EditText) findView(R.id.create_topic_input);
		topicInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks the character just before the cursor, the first one included.
				int index = topicInput.getSelectionStart() -1;
				if(index >= 0){
					if(AppUtils.isEmojiChar(s.charAt(index))){
					    topicInput.getText().delete(index,index+1);
					}
				}
			}
		});
		
		// Hidden until the input holds non-blank text.
		titleBar.getRightBtn().setVisibility(View.GONE);
		topicInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Trimming keeps whitespace-only input from showing the confirm button.
				if(topicInput.getText().toString().trim().length() > 0){
					titleBar.getRightBtn().setVisibility(View.VISIBLE);
				}else{
					titleBar.getRightBtn().setVisibility(View.GONE);
				}
			}
		});

		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes the topics list directly, as the list has no header
				// rows.
				TopicModel topic = ((TopicAdapter)topicList.getAdapter()).getItemAt(position);
				sysWish = true;
				createTopic(topic.name);
			}
		});

	}
	
	/**
	 * Stores the topic locally first, then replaces any running upload with a new one;
	 * cancel(true) may interrupt the old task's thread.
	 */
	private void createTopic(String topicName) {
		TimelockDao dao = new TimelockDao(this);
		dao.getDatabase();
		TopicModel topic = new TopicModel();
		topic.name = topicName;
		topic.id = AppUtils.generateUid(getApplication());
		dao.insertTopic(topic);
		dao.close();
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
		saveTask = new SaveTopicTask();
		// The id then name order matches params[0] and params[1] in SaveTopicTask.
		saveTask.execute(topic.id, topic.name);
	}

	private void initTitleBar() {
		titleBar = (NavigationBar) findView(R.id.title_bar);
		titleBar.setTitle(getResources().getString(
				R.string.create_topic));
		titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
		titleBar.setButtonsVisible(true, true);
		titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
		titleBar.setRightBtnBackgroundResource(R.drawable.bg_btn_corret);

		titleBar.setListener(new NavigationBar.NavigationListener() {

			@Override
			public void onRightClick() {
				// save in local
				sysWish = false;
				// The typed text is passed untrimmed.
				createTopic(topicInput.getText().toString());
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_topic);
		initTitleBar();
		initList();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadTopicsTask();
		loadTask.execute();
		
		EventReporter.reportSimpleEvent("topic_create_in");
		
	}
	
	class TopicViewHolder {
		TextView nameView;
	}
	
	/**
	 * A null result, returned when the request or parsing fails, leaves the list as it was.
	 */
	class LoadTopicsTask extends BaseAsyncTask<Void, List<TopicModel>, List<TopicModel>> {

		@Override
		protected List<TopicModel> doInBackground(Void... params) {
			return ApiClient.getTopicApi(CreateTopicActivity.this).fetchTopics();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<TopicModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				topics.clear();
				topics.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * onPreExecute runs on the UI thread before doInBackground, so the activity finishes while the
	 * upload continues with the application context.
	 */
	class SaveTopicTask extends BaseAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			TopicModel topic = new TopicModel();
			topic.id = params[0];
			topic.name = params[1];
			topic.sysWish = sysWish;
			ApiClient.getTopicApi(getApplicationContext()).saveTopic(topic);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			finish();
		}
	}

	class TopicAdapter extends BaseAdapter {

		List<TopicModel> topics;
		Context context;
		private LayoutInflater inflater;

		public TopicAdapter(Context context, List<TopicModel> topics) {
			this.context = context;
			this.topics = topics;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public TopicModel getItemAt(int position) {
			return topics.get(position);
		}

		public int getCount() {
			return topics.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder = null;
			// A new row inflates the layout and caches its text view in a holder; a recycled row
			// reuses the holder from its tag.
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = inflater.inflate(
						R.layout.create_topic_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.topicName);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}

			// Reads the activity's list rather than the adapter's field; here both refer to the
			// same list.
			holder.nameView.setText(CreateTopicActivity.this.topics.get(position).name);
			return convertView;
		}
	}
	
}

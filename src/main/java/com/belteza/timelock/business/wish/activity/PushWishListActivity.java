/*
 * Loads every topic from the local database, picks the one named by the "id" extra and shows its
 * wishes through WishAdapter. The adapter holds the same list instance as the wishes field, so
 * loadWishes refills that list in place and notifyDataSetChanged redraws it. Tapping a row that is
 * not yet published starts PublishWishActivity for a result with request code 10001. A RESULT_OK
 * for that code closes this screen too, while RESULT_OK for any other code reloads the list.
 * initViews must run before loadWishes, which toggles the list and the empty-state text.
 */
package com.belteza.timelock.business.wish.activity;

import android.app.Activity;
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

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the unpublished wishes of the topic given by the "id" extra. Tapping a wish opens
 * PublishWishActivity for it.
 */
public class PushWishListActivity extends BaseActivity {
	
	NavigationBar navBar;
	
	private TopicModel topic;
	
	private List<WishRow> wishes =  new ArrayList<WishRow>();
	
	private TextView emptyInfoText;
	
	private WishAdapter adapter;
	
	private ListView wishList;
	
	/**
	 * Request code for PublishWishActivity; onActivityResult compares against it to decide whether
	 * to finish.
	 */
	int requestCode = 10001;
	
	
	/**
	 * Reads the topic list fresh on each call; when there are no topics at all the screen finishes
	 * and the wishes list keeps its old contents.
	 */
	private void loadWishes() {
		//first, load all topics
		String topicId = getIntent().getStringExtra("id");
		TimelockDao dao = new TimelockDao(getApplicationContext());
		dao.getDatabase();
		List<TopicModel> allTopics = dao.queryAllTopics();
		dao.close();
		
		if(allTopics == null || allTopics.isEmpty()) {
			topic = null;
			finish();
			return;
		} else {
			// Falls back to the first topic when no id matches; the loop has no break, so if an id
			// repeats, the last match wins.
			topic = allTopics.get(0);
			// the topic this screen was opened for
			for (TopicModel t : allTopics) {
				if (t.id.equals(topicId)) {
					topic = t;
				}
			}
		}
		
		//clear old wishes
		wishes.clear();
		
		
		//add all wishes of the topic
		wishes.addAll(topic.items);
		
		//show empty info if there are no wishes
		if(topic.items.size() == 0) {
			wishList.setVisibility(View.GONE);
			emptyInfoText.setVisibility(View.VISIBLE);
		} else {
			wishList.setVisibility(View.VISIBLE);
			emptyInfoText.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		emptyInfoText = (TextView)findView(R.id.empty_info);
		
		wishList = (ListView)findView(R.id.wish_list);
		adapter = new WishAdapter(this, wishes);
		wishList.setAdapter(adapter);
	}
	
	private void initNavBar() {
        navBar = (NavigationBar) findView(R.id.title_bar);
        navBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        // Only the back button is shown, and the right button's click handler is empty.
        navBar.setButtonsVisible(true, false);
        navBar.setTitle(getResources().getString(R.string.select));
        navBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navBar.setRightBtnBackgroundResource(R.drawable.selector_live_share);
        navBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
            	onBackPressed();
            }
        });
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK) {
			// The parameter shadows the field, so this.requestCode is needed to compare against
			// 10001.
			if(requestCode == this.requestCode) {
				finish();
			} else {
				// Any other successful result reloads the topic from the database before the
				// adapter redraws.
				loadWishes();
				
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_wish_list);
        
        initNavBar();
        
        initViews();
        
        loadWishes();
        
        EventReporter.reportSimpleEvent("wish_list_in");
    }
	
	class WishAdapter extends BaseAdapter {
		
		Context context;
		
		private LayoutInflater inflater;
		
		List<WishRow> items;
		
		public WishAdapter (Context context, List<WishRow> list) {
			this.context = context;
			this.items = list;
			
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public WishRow getWish(int index) {
			return items.get(index);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return getWish(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			WishViewHolder holder = null;
			
			// Each row view is inflated once, and its child views are cached in a WishViewHolder
			// stored as the view's tag; recycled rows reuse that holder.
			if (convertView == null) {
				holder = new WishViewHolder();
				convertView = inflater.inflate(R.layout.wish_list_item, null);
				holder.contentView = (TextView) convertView.findViewById(R.id.wish_content);
				holder.ageView = (TextView) convertView.findViewById(R.id.age);
				holder.finishAgeView = (TextView) convertView.findViewById(R.id.finish_age);
				holder.sendView = (ImageView) convertView.findViewById(R.id.send);
				holder.finishView = (ImageView) convertView.findViewById(R.id.finish);
				holder.mainContentLayout = (LinearLayout) convertView.findViewById(R.id.main_content);
				holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(holder);
			} else {
				holder = (WishViewHolder) convertView.getTag();
			}

			final WishRow wish = items.get(pos);

			//content
			holder.contentView.setText(wish.content);
			holder.ageView.setText(getString(R.string.wish_age, wish.wishAge));
			// A recycled row may still carry the strike-through of a finished wish, so both
			// branches set the paint flags and the finish text explicitly.
			if(wish.finished) {
				holder.contentView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				holder.finishAgeView.setText(getString(R.string.finish_age, wish.finishAge));
			} else {
				holder.contentView.getPaint().setFlags(0); 
				holder.finishAgeView.setText("");
			}
			// setFlags above replaces every paint flag, so anti-aliasing has to be switched back
			// on afterwards.
			holder.contentView.getPaint().setAntiAlias(true);//抗锯齿  
			
			// The listener is set on every bind so it captures this row's wish, not the one a
			// recycled view showed before.
			holder.mainContentLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(wish.published) {
						ToastUtils.showToast("had published");
					} else {
						// Passes the topic id and name plus the wish id and content;
						// PublishWishActivity reads the content, id and topic extras.
						Intent intent = new Intent(getApplicationContext(), PublishWishActivity.class);
						intent.putExtra("pid", topic.id);
						intent.putExtra("topic", topic.name);
						intent.putExtra("id", wish.id);
						intent.putExtra("content", wish.content);
						
						startActivityForResult(intent, requestCode);
					}
				}
				
			});
			
			// Both icons are hidden on every row.
			holder.finishView.setVisibility(View.GONE);
			holder.sendView.setVisibility(View.GONE);

			return convertView;
		}
	}
	
	/**
	 * Cached child views of one list row, so getView does not look them up again on recycled rows.
	 */
	class WishViewHolder {
		TextView contentView;
		TextView ageView;
		TextView finishAgeView;
		ImageView sendView;
		ImageView finishView;
		TextView deleteView;
		LinearLayout mainContentLayout;
	}
}

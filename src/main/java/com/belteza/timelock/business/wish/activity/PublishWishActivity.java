/*
 * Collects audience filters for one wish passed in through intent extras and posts them, with the
 * user's own profile, as JSON to the server. The filters are gender, a set of indices 0 to 11 sent
 * as the star-sign filter, and an age range. View listeners write the shared fields genderFilter,
 * selectedCols, minAge and maxAge, and the navigation bar's right button reads them in
 * publishWish, which builds the request and runs SendWishTask off the main thread. On success the
 * task marks the wish published in the local database, broadcasts new_wish_sent and finishes with
 * RESULT_OK. initNavBar must run before initViews, since refreshGenderViews touches navBar.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.wish.view.DoubleSeekBar;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.timelock.view.LoadingDialog;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishWishActivity extends BaseActivity {
	
	NavigationBar navBar;
    TextView genderResultText;
    LinearLayout sendGenderLayout;
    LinearLayout genderMoreLayout;
    LinearLayout conSelectorLayout;
    LinearLayout colMoreLayout;
    TextView allCheck;
    TextView maleCheck;
    TextView femaleCheck;
    
    /**
     * One checkbox per filter index; each must carry a String tag holding its index, which
     * colCheckListener parses.
     */
    CheckBox col1;
    CheckBox col2;
    CheckBox col3;
    CheckBox col4;
    CheckBox col5;
    CheckBox col6;
    CheckBox col7;
    CheckBox col8;
    CheckBox col9;
    CheckBox col10;
    CheckBox col11;
    CheckBox col12;
    
    //取值0，1，2
    private int genderFilter = 0;
    
    //取值范围0~11
    List<Integer> selectedCols = new ArrayList<Integer>();
    
    /**
     * Its thumbs start at ratios 6/100 and 48/100, matching the defaults of minAge and maxAge, so
     * a request sent without touching the bar carries 6 and 48.
     */
    DoubleSeekBar ageSeekBar = null;
    
    /**
     * Toggle state for the two collapsible panels; each click on a panel's header flips its flag
     * and shows or hides that panel to match.
     */
    boolean genderExpanded = false;
    boolean colExpanded = false;
    
    int minAge = 6;
    int maxAge = 48;
    
    /**
     * Shown by SendWishTask before the request and dismissed when the request returns.
     */
    LoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_wish);
        
        // initNavBar comes first because initViews calls refreshGenderViews, which reads navBar.
        initNavBar();
        initViews();
        
        // All twelve indices start selected, so publishing without touching the checkboxes sends 0
        // through 11; selectCol ignores indices already present, so a later check event cannot add
        // a duplicate.
        selectedCols.add(0);
        selectedCols.add(1);
        selectedCols.add(2);
        selectedCols.add(3);
        selectedCols.add(4);
        selectedCols.add(5);
        selectedCols.add(6);
        selectedCols.add(7);
        selectedCols.add(8);
        selectedCols.add(9);
        selectedCols.add(10);
        selectedCols.add(11);
        
        EventReporter.reportSimpleEvent("wish_publish_in");
    }
    
    private void initViews() {
    	// Sets the visibility of the user's own gender picker and of the publish button before any
    	// listener is attached.
    	refreshGenderViews();
    	
    	findView(R.id.my_gender_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Setting the user's own gender here unlocks the publish button through
            	// refreshGenderViews.
            	MainApplication.getInstance().userData.setGender(1);
            	refreshGenderViews();
            }
        });
    	
    	findView(R.id.my_gender_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainApplication.getInstance().userData.setGender(2);
            	refreshGenderViews();
            }
        });
    	
    	sendGenderLayout = (LinearLayout)findView(R.id.select_send_gender);
    	genderMoreLayout = (LinearLayout)findView(R.id.gender_more);
    	sendGenderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	genderExpanded = !genderExpanded;
            	if(genderExpanded) {
            		genderMoreLayout.setVisibility(View.VISIBLE);
            	} else {
            		genderMoreLayout.setVisibility(View.GONE);
            	}
            }
        });
    	
    	conSelectorLayout = (LinearLayout)findView(R.id.con_selector);
    	colMoreLayout = (LinearLayout)findView(R.id.col_more);
    	conSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	colExpanded = !colExpanded;
            	if(colExpanded) {
            		colMoreLayout.setVisibility(View.VISIBLE);
            	} else {
            		colMoreLayout.setVisibility(View.GONE);
            	}
            }
        });
    	
    	LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
    	
    	genderResultText = (TextView)findView(R.id.send_gender_result);
    	allCheck = (TextView)findView(R.id.all_check);
    	maleCheck = (TextView)findView(R.id.male_check);
    	femaleCheck = (TextView)findView(R.id.female_check);
    	
    	// All three options share one listener, which tells them apart by view identity.
    	allCheck.setOnClickListener(genderClickListener);
    	maleCheck.setOnClickListener(genderClickListener);
    	femaleCheck.setOnClickListener(genderClickListener);
    	
    	col1 = (CheckBox)findView(R.id.col_1);
    	col2 = (CheckBox)findView(R.id.col_2);
    	col3 = (CheckBox)findView(R.id.col_3);
    	col4 = (CheckBox)findView(R.id.col_4);
    	col5 = (CheckBox)findView(R.id.col_5);
    	col6 = (CheckBox)findView(R.id.col_6);
    	col7 = (CheckBox)findView(R.id.col_7);
    	col8 = (CheckBox)findView(R.id.col_8);
    	col9 = (CheckBox)findView(R.id.col_9);
    	col10 = (CheckBox)findView(R.id.col_10);
    	col11 = (CheckBox)findView(R.id.col_11);
    	col12 = (CheckBox)findView(R.id.col_12);
    	
    	col1.setOnCheckedChangeListener(colCheckListener);
    	col2.setOnCheckedChangeListener(colCheckListener);
    	col3.setOnCheckedChangeListener(colCheckListener);
    	col4.setOnCheckedChangeListener(colCheckListener);
    	col5.setOnCheckedChangeListener(colCheckListener);
    	col6.setOnCheckedChangeListener(colCheckListener);
    	col7.setOnCheckedChangeListener(colCheckListener);
    	col8.setOnCheckedChangeListener(colCheckListener);
    	col9.setOnCheckedChangeListener(colCheckListener);
    	col10.setOnCheckedChangeListener(colCheckListener);
    	col11.setOnCheckedChangeListener(colCheckListener);
    	col12.setOnCheckedChangeListener(colCheckListener);
    	
    	loadingDialog = new LoadingDialog(PublishWishActivity.this);
    	loadingDialog.setMessage(getString(R.string.publish_wish));
    	
    	ageSeekBar = (DoubleSeekBar)findView(R.id.double_seek_bar);
    	ageSeekBar.setFirstThumbRatio(6f/100f);
    	ageSeekBar.setSecondThumbRatio(48f/100f);
    	ageSeekBar.setOnSeekBarChangeListener(new DoubleSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(DoubleSeekBar seekBar, float progress1, float progress2) {
				
			}
			
			@Override
			public void onRangeChanged(DoubleSeekBar seekBar, String min,
					String max) {
				// The range bounds arrive as strings and must be decimal integers; Integer.valueOf
				// throws NumberFormatException otherwise.
				minAge = Integer.valueOf(min);
				maxAge = Integer.valueOf(max);
			}
		});
    }
    
    /**
     * Adds col only when it is not already in selectedCols, so the list never holds duplicates;
     * new indices go at the end, so list order follows the order in which boxes were checked.
     */
    private void selectCol(int col) {
    	boolean isIn = false;
    	for(int index=0; index<selectedCols.size(); index++) {
    		// Comparing the int with the Integer element unboxes it, so this is a numeric
    		// comparison, not an identity check.
    		if(col == selectedCols.get(index)) {
    			isIn = true;
    			break;
    		}
    	}
    	if(!isIn) {
    		selectedCols.add(col);
    	}
    }
    
    /**
     * Removes the first entry equal to col, if any; because selectCol prevents duplicates, that is
     * the only one.
     */
    private void deselectCol(int col) {
    	for(int index=0; index<selectedCols.size(); index++) {
    		if(col == selectedCols.get(index)) {
    			// index is an int, so this calls remove(int) and drops by position; passing col
    			// here would also remove by position and take out the wrong element.
    			selectedCols.remove(index);
    			break;
    		}
    	}
    }
    
    private void refreshGenderViews() {
    	// A user gender of 0 means unset; the publish button stays hidden then, so the user must
    	// pick their own gender before publishing.
    	if(MainApplication.getInstance().userData.gender == 0) {
			//性别没定
			findView(R.id.gender_unknow).setVisibility(View.VISIBLE);
			findView(R.id.gender_know).setVisibility(View.GONE);
			
			navBar.getRightBtn().setVisibility(View.GONE);
		} else {
			findView(R.id.gender_unknow).setVisibility(View.GONE);
			findView(R.id.gender_know).setVisibility(View.VISIBLE);
	    	
	    	navBar.getRightBtn().setVisibility(View.VISIBLE);
		}
    }
    
    private void initNavBar() {
        navBar = (NavigationBar) findView(R.id.title_bar);
        navBar.setTitle(getResources().getString(R.string.title_public_wish));
        navBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        navBar.setButtonsVisible(true, true);
        navBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navBar.setRightBtnBackgroundResource(R.drawable.bg_btn_corret);
        // The right button publishes and the left button behaves like Back.
        navBar.setListener(new NavigationBar.NavigationListener() {
            @Override
            public void onRightClick() {
            	publishWish();
            }

            @Override
            public void onLeftClick() {
            	onBackPressed();
            }
        });
    }
    
    private void publishWish() {
    	if(genderFilter == -1) {
    		ToastUtils.showToast("not selected gender");
    		return;
    	}
    	
    	// Stops a request whose star-sign filter would be an empty string.
    	if(selectedCols.size() <= 0) {
    		ToastUtils.showToast("not selected col");
    		return;
    	}
    	
    	String jsonData = buildRequestJson();
    	// A previous task is cancelled and replaced, so sendTask holds at most one SendWishTask.
    	if(sendTask != null) {
    		sendTask.cancel(true);
    		sendTask = null;
    	}
    	sendTask = new SendWishTask();
    	sendTask.execute(jsonData);
    }

	/**
	 * Combines the user's profile (uid, sex, age, star-sign index), the launching intent's
	 * content, id and topic extras, and this screen's filters into one JSON string. Any exception
	 * is printed and null is returned instead.
	 */
	private String buildRequestJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", MainApplication.getInstance().getUserData().uid);
			json.put("content", this.getIntent().getStringExtra("content"));
			json.put("sex", MainApplication.getInstance().getUserData().getGender());
			json.put("age", MainApplication.getInstance().getUserData().getPreciseAgeDetailed());
			json.put("starSign", MainApplication.getInstance().getUserData().getConstellationIndex());
			json.put("userWishId", this.getIntent().getStringExtra("id"));
			json.put("filterSex", genderFilter);
			json.put("filterMinAge", minAge);
			json.put("filterMaxAge", maxAge);
			json.put("filterStarSign", joinSelectedCols());
			json.put("wishTitle", this.getIntent().getStringExtra("topic"));
			json.put("timeZone", AppUtils.getLanguage(getApplicationContext()));
			// isSysWish is sent as 1 on every request from this screen.
			json.put("isSysWish", 1);
			
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	SendWishTask sendTask = null;
	/**
	 * Sends the JSON string as its only argument, so data[0] is that string; the Boolean result
	 * picks the success or failure branch in onPostExecute.
	 */
	class SendWishTask extends BaseAsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... data) {
			return ApiClient.getInstance(getApplicationContext()).sendWish(data[0]);
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog is shown on the main thread before the background call starts.
			loadingDialog.show();
			loadingDialog.startAnimation();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			loadingDialog.dismiss();
			if(result) {
				// The success path marks the local wish row with haspublish = 1, keyed by the same
				// id extra that was sent as userWishId.
				ContentValues cv = new ContentValues();
		    	cv.put("haspublish", 1);
		    	
				TimelockDao dao = new TimelockDao(getApplicationContext());
				// The database is opened before the update and closed right after it.
				dao.getDatabase();
				dao.updateWish(getIntent().getStringExtra("id"), cv);
				dao.close();
				
				// RESULT_OK is set before finishing so the caller can react; PushWishListActivity
				// closes itself when it receives it.
				getApplication().sendBroadcast(new Intent("new_wish_sent"));
				
				PublishWishActivity.this.setResult(RESULT_OK);
				finish();
				
				//send success event
				try{
					JSONObject extra = new JSONObject();
					extra.put("sex", UserProfile.getInstance().getGender());
					extra.put("birthday", UserProfile.getInstance().getBirthday());
					
					EventReporter.reportEventWithExtra("wish_publish_succ", extra);
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				// On failure the screen stays open so the user can try again.
				PublishWishActivity.this.setResult(RESULT_CANCELED);
				ToastUtils.showToastResId(R.string.send_error);
			}
		}
	}
	
	/**
	 * Joins selectedCols with commas in list order and no trailing comma. For [0, 3, 11] the
	 * result is "0,3,11"; after unchecking 2 and checking it again, the default list becomes
	 * "0,1,3,4,5,6,7,8,9,10,11,2".
	 */
	String joinSelectedCols() {
		StringBuilder sb = new StringBuilder("");
		for(int i=0; i<selectedCols.size(); i++) {
			sb.append(selectedCols.get(i));
			if(i != selectedCols.size()-1) {
				sb.append(",");
			} 
		}
		
		return sb.toString();
	}

	View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// setCompoundDrawables uses each drawable's existing bounds, so both are first sized
        	// to their minimum dimensions; otherwise they would draw with empty bounds.
        	Drawable checked = getResources().getDrawable(R.drawable.checkbox_checked);
        	checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
        	Drawable normal = getResources().getDrawable(R.drawable.chebox_normal);
        	normal.setBounds(0, 0, normal.getMinimumWidth(), normal.getMinimumHeight());
        	
        	// Exactly one option shows the checked drawable, and genderFilter records it as 0 for
        	// all, 1 for male or 2 for female.
        	if(v == allCheck) {
        		allCheck.setCompoundDrawables(checked, null, null, null);
        		maleCheck.setCompoundDrawables(normal, null, null, null);
        		femaleCheck.setCompoundDrawables(normal, null, null, null);
        		
        		genderFilter = 0;
        	} else if(v == maleCheck) {
        		allCheck.setCompoundDrawables(normal, null, null, null);
        		maleCheck.setCompoundDrawables(checked, null, null, null);
        		femaleCheck.setCompoundDrawables(normal, null, null, null);
        		
        		genderFilter = 1;
        	} else if(v == femaleCheck) {
        		allCheck.setCompoundDrawables(normal, null, null, null);
        		maleCheck.setCompoundDrawables(normal, null, null, null);
        		femaleCheck.setCompoundDrawables(checked, null, null, null);
        		
        		genderFilter = 2;
        	}
        	
        	// The summary text follows genderFilter; any other value leaves the text unchanged.
        	switch(genderFilter) {
        	case 0:
        		genderResultText.setText(R.string.all_gender);
        		break;
        	case 1:
        		genderResultText.setText(R.string.gender_male);
        		break;
        	case 2:
        		genderResultText.setText(R.string.gender_female);
        		break;
        	}
        }
    };
    
    CompoundButton.OnCheckedChangeListener colCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				// The tag must be a String holding the index, so a tag of "3" selects index 3; a
				// tag of any other type fails the cast.
				selectCol(Integer.valueOf((String)buttonView.getTag()));
			} else {
				deselectCol(Integer.valueOf((String)buttonView.getTag()));
			}
		}
	};
}

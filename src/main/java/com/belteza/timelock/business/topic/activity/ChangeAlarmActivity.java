/*
 * Lets the user pick an expiry of 1 to 20 years and a notify rate of 1, 7 or 30 days for a topic
 * passed in through intent extras, and stores the outcome when the screen closes. onCreate wires
 * the views, builds both option lists and, if the topic already notifies, restores its earlier
 * choices. Tapping the expire or rate row sets mode and opens one shared picker; scrolling records
 * selectedOption, and confirming copies it into selectedExpire or selectedRate through
 * applySelection, while the title bar's clear button empties both. finish() compares the final
 * pair with the starting values and updates the topic and reports an event only when something
 * changed. Separate start and stop buttons schedule or cancel a repeating broadcast alarm and
 * record a topic id in preferences under a key picked by rateIndex.
 */
package com.belteza.timelock.business.topic.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.business.topic.model.PickerItem;
import com.belteza.timelock.business.topic.model.TopicModel;
import com.belteza.timelock.business.topic.view.PickerScrollView;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeAlarmActivity extends BaseActivity {

	NavigationBar titleBar;
	TopicModel topic;
	LinearLayout expireLayout;
	LinearLayout rateLayout;
	private TextView titleText;
	private TextView cancelText;
	private PickerScrollView picker;
	private RelativeLayout pickerLayout;
	private TextView pickerYes;
	/**
	 * Chooses what applySelection and showPicker act on; CLEAR is set only by the title bar's
	 * right button.
	 */
	public static enum AlarmMode {RATE, EXPIRE, CLEAR};
	private AlarmMode mode = AlarmMode.EXPIRE;
	private String[] rateValues;
	private String[] rateLabels;
	private String[] expireValues;
	private String[] expireLabels;
	/**
	 * Built in initData from the value and label arrays; expireIndex and rateIndex are positions
	 * in these lists.
	 */
	private List<PickerItem> expireOptions;
	private List<PickerItem> rateOptions;
	/**
	 * An empty string means "not chosen"; finish() decides whether the topic notifies from the
	 * emptiness of this pair.
	 */
	private String selectedRate = "";
	private String selectedExpire = "";
	/**
	 * Set only by restoreSelections; showPicker opens the picker at this position, so it starts at
	 * the first option (1 year, daily) when nothing was restored.
	 */
	private int expireIndex = 0;
	private int rateIndex = 0;
	/**
	 * The item under the picker right now; showPicker seeds it so that confirming without
	 * scrolling applies the item shown.
	 */
	PickerItem selectedOption = null;
	
	/**
	 * The right button clears both choices at once, without opening the picker.
	 */
	private void initTitleBar() {
		titleBar = (NavigationBar) findView(R.id.title_bar);
		titleBar.setTitle(getResources().getString(
				R.string.set_notify));
		titleBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
		titleBar.setButtonsVisible(true, true);
		titleBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
		titleBar.setRightBtnBackgroundResource(R.drawable.bg_btn_clear);

		titleBar.setListener(new NavigationBar.NavigationListener() {

			@Override
			public void onRightClick() {
				// Setting CLEAR before applySelection makes it blank both labels and both
				// selections; mode stays CLEAR until a row is tapped again.
				mode = AlarmMode.CLEAR;
				applySelection();
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Appends topicId to a JSON array stored as a string in default preferences, one array per
	 * rate: rateIndex 1 uses the week key, 2 the month key, 0 or any other value the day key. E.g.
	 * rateIndex 1 with a stored ["a"] writes ["a","12222"]; an id already present is appended
	 * again. A stored string that fails to parse is left as it is.
	 */
	private void saveAlarmTopic(String topicId){
		
		String key;
		switch (rateIndex) {
		case 1:
			 key = "alarm_key_week";
			break;
		case 2:
			key = "alarm_key_month";
			break;
		case 0:
		default:
			key = "alarm_key_day";
			break;
		}
		
		
		String existStr = PrefsUtils.getStringOrDefault(this, key, "");
		
		// An empty or missing value starts a new one-element array instead of parsing.
		if(!"".equals(existStr)){
			try {
				JSONArray jArray = new JSONArray(existStr);
				jArray.put(topicId);
				PrefsUtils.putStringToDefaultPrefs(this, key, jArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			JSONArray jArray = new JSONArray();
			jArray.put(topicId);
			PrefsUtils.putStringToDefaultPrefs(this, key, jArray.toString());

		}
		
	}
	
	/**
	 * Builds an intent with the same action and request code 0 as scheduleAlarm, so getBroadcast
	 * yields a matching PendingIntent and AlarmManager.cancel removes that alarm; extras play no
	 * part in intent matching, so the topicid value does not change which alarm is cancelled.
	 */
	private void cancelAlarm() {
		Intent intent = new Intent();
		intent.setAction("com.timecycle.life.alarm");
		String topicId = "1111111";
		intent.putExtra("topicid", topicId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * With request code 0 and flags 0, getBroadcast returns an existing matching PendingIntent
	 * unchanged, so the random topicid extra is used only when no such PendingIntent exists yet.
	 */
	private void scheduleAlarm() {
		Intent intent = new Intent();
		intent.setAction("com.timecycle.life.alarm");
		intent.putExtra("topicid", ""+Math.random());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		long triggerAtMillis = SystemClock.elapsedRealtime();

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// elapsedRealtime is in milliseconds; the first broadcast fires now, then once every rate
		// (1, 7 or 30 days), waking the device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtMillis, Integer.parseInt(rateOptions.get(rateIndex).getValue()) * AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * One clickListener serves the expire row, rate row, cancel and confirm buttons and branches
	 * on the view id.
	 */
	private void initViews() {
		pickerLayout = (RelativeLayout) findView(R.id.picker_rel);
		picker = (PickerScrollView) findView(R.id.pickerscrlllview);
		pickerYes = (TextView) findView(R.id.picker_yes);
		expireLayout = (LinearLayout) findView(R.id.expire);
		rateLayout = (LinearLayout) findView(R.id.rate);
		titleText = (TextView) findView(com.facebook.R.id.title);
		cancelText = (TextView) findView(R.id.cancel);
		cancelText.setOnClickListener(clickListener);
		expireLayout.setOnClickListener(clickListener);
		rateLayout.setOnClickListener(clickListener);
		picker.setOnSelectListener(pickerListener);
		pickerYes.setOnClickListener(clickListener);
	}
	
	/**
	 * Topic fields come from intent extras; missing expireday or rate give 0, which matches no
	 * option value, so restoreSelections leaves the defaults in place.
	 */
	private void initData() {
		
		topic = new TopicModel();
		topic.id = getIntent().getStringExtra("topicid");
		topic.expireDay = getIntent().getIntExtra("expireday", 0);
		topic.notifyDays = getIntent().getIntExtra("rate", 0);
		topic.notify = getIntent().getBooleanExtra("topicnotify", false);
		
		rateValues = new String[] {"1", "7", "30"};
		rateLabels = new String[] {getString(R.string.rate_day), getString(R.string.rate_week), getString(R.string.rate_month)};
		expireValues = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
		expireLabels = new String[] {getString(R.string.year_1), getString(R.string.year_2), getString(R.string.year_3),
				getString(R.string.year_4), getString(R.string.year_5), getString(R.string.year_6),
				getString(R.string.year_7), getString(R.string.year_8), getString(R.string.year_9),
				getString(R.string.year_10), getString(R.string.year_11), getString(R.string.year_12),
				getString(R.string.year_13), getString(R.string.year_14), getString(R.string.year_15),
				getString(R.string.year_16), getString(R.string.year_17), getString(R.string.year_18),
				getString(R.string.year_19), getString(R.string.year_20)};
		
		// Rate options pair the day/week/month labels with rateValues 1, 7 and 30; the loop
		// needs both arrays to have three entries.
		rateOptions = new ArrayList<PickerItem>();
		for (int i=0; i<rateValues.length; i++) {
			PickerItem item = new PickerItem(rateLabels[i], rateValues[i]);
			rateOptions.add(item);
		}
		
		// Expire options pair the twenty year labels with expireValues "1" to "20"; both arrays must
		// stay the same length.
		expireOptions = new ArrayList<PickerItem>();
		for (int i=0; i<expireValues.length; i++) {
			PickerItem item = new PickerItem(expireLabels[i], expireValues[i]);
			expireOptions.add(item);
		}
		
		// Must follow building both lists, since it searches them by value.
		restoreSelections();
		
	}
	
	/**
	 * Runs only when the topic already notifies. Finds the option whose value equals the stored
	 * number as text, e.g. notifyDays 7 matches "7" at index 1, then sets the index, the selection
	 * and the shown label. With no match the index stays 0 and the selection stays empty.
	 */
	private void restoreSelections() {
		if (topic.notify) {
			for (int i=0; i<expireOptions.size(); i++) {
				if (expireOptions.get(i).getValue().equals(String.valueOf(topic.expireDay))) {
					expireIndex = i;
					selectedExpire = expireOptions.get(i).getValue();
					TextView expireText = (TextView) findViewById(R.id.expire_value);
					expireText.setText(expireOptions.get(i).getLabel());
					break;
				}
			}
			for (int i=0; i<rateOptions.size(); i++) {
				if (rateOptions.get(i).getValue().equals(String.valueOf(topic.notifyDays))) {
					rateIndex = i;
					selectedRate = rateOptions.get(i).getValue();
					TextView rateText = (TextView) findViewById(R.id.rate_value);
					rateText.setText(rateOptions.get(i).getLabel());
					break;
				}
			}
		}
	}
	
	/**
	 * Only delegates; the default back handling finishes the activity, and the save happens in
	 * finish().
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	/**
	 * In EXPIRE or RATE mode selectedOption must be non-null; showPicker or the picker listener
	 * sets it before the confirm button can be reached.
	 */
	private void applySelection() {
		if (mode == AlarmMode.EXPIRE) {
			TextView expireText = (TextView) findViewById(R.id.expire_value);
			expireText.setText(selectedOption.getLabel());
			selectedExpire = selectedOption.getValue();
		} else if (mode == AlarmMode.RATE) {
			TextView rateText = (TextView) findViewById(R.id.rate_value);
			rateText.setText(selectedOption.getLabel());
			selectedRate = selectedOption.getValue();
		} else if (mode == AlarmMode.CLEAR) {
			TextView expireText = (TextView) findViewById(R.id.expire_value);
			expireText.setText("");
			TextView rateText = (TextView) findViewById(R.id.rate_value);
			rateText.setText("");
			selectedExpire = "";
			selectedRate = "";
			selectedOption = null;
		}
	}

	/**
	 * Scrolling only updates selectedOption; nothing is committed until the confirm button runs
	 * applySelection.
	 */
	PickerScrollView.OnSelectListener pickerListener = new PickerScrollView.OnSelectListener() {

		@Override
		public void onSelected(final PickerItem item) {
			selectedOption = item;
			
		}
	};
	
	/**
	 * Any mode other than EXPIRE shows the rate list; callers set mode to EXPIRE or RATE just
	 * before calling.
	 */
	private void showPicker() {
		if (mode == AlarmMode.EXPIRE) {
			titleText.setText(R.string.expire);
			picker.setData(expireOptions);
			picker.setSelected(expireIndex);
			selectedOption = expireOptions.get(expireIndex);
		} else {
			titleText.setText(R.string.rate);
			picker.setData(rateOptions);
			picker.setSelected(rateIndex);
			selectedOption = rateOptions.get(rateIndex);
		}
		pickerLayout.setVisibility(View.VISIBLE);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.expire:
				mode = AlarmMode.EXPIRE;
				showPicker();
				break;
			case R.id.rate:
				mode = AlarmMode.RATE;
				showPicker();
				break;
			case R.id.cancel:
				// Hides the picker without applying, so the previous choice stays; the scrolled
				// selectedOption is replaced at the next showPicker.
				pickerLayout.setVisibility(View.GONE);
				break;
			case R.id.picker_yes:
				pickerLayout.setVisibility(View.GONE);
				applySelection();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * super.finish() runs first, so the screen closes whatever happens below. Both values set
	 * means notify; both empty means not; exactly one set returns without saving. If notify
	 * differs from the starting flag the topic is updated and an add or remove event reported; if
	 * it still notifies but either value differs as text, it is updated as a change. E.g. starting
	 * at 5 and 7 and choosing 5 and 30: "7" differs from "30", so it updates.
	 */
	@Override
	public void finish() {
		super.finish();
		boolean notify = false;
		if (!selectedExpire.isEmpty() || !selectedRate.isEmpty()) {
			if (selectedExpire.isEmpty() && !selectedRate.isEmpty()) {
				return;
			}
			if (!selectedExpire.isEmpty() && selectedRate.isEmpty()) {
				return;
			}
			if (!selectedExpire.isEmpty() && !selectedRate.isEmpty()) {
				notify = true;
			}
		}
		
		// The DAO is opened here and closed at the end only on the paths that reach this point.
		TimelockDao dao = new TimelockDao(getApplicationContext());
		dao.getDatabase();
		
		if (topic.notify != notify) {
			dao.updateTopicNotify(topic.id, notify, selectedExpire, selectedRate);
			
			if (notify) {
				EventReporter.reportSimpleEvent("topic_add_alarm");
			} else {
				EventReporter.reportSimpleEvent("topic_remove_alarm");
			}
		} else if (notify && (!String.valueOf(topic.expireDay).equals(selectedExpire)
				|| !String.valueOf(topic.notifyDays).equals(selectedRate))) {
			dao.updateTopicNotify(topic.id, notify, selectedExpire, selectedRate);
			EventReporter.reportSimpleEvent("topic_update_alarm");
		}
		
		dao.close();
		
	}
	
	/**
	 * setContentView must come before the init calls, because they and restoreSelections look
	 * views up in this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		initTitleBar();
		initViews();
		initData();
		
		// Schedules the repeating alarm and records the fixed id "12222" under the key for the
		// current rateIndex.
		findView(R.id.startalarm)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scheduleAlarm();
				saveAlarmTopic("12222");
			}

		});

		// Cancels the alarm scheduled by the start button, matched by action and request code.
		findView(R.id.stopalarm)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelAlarm();

			}

		});
		
		EventReporter.reportSimpleEvent("topic_alarm_in");
		
	}
	
}

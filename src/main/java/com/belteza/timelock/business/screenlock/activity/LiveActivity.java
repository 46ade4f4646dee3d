/*
 * Runs the app's main screen, which has two faces that toggleMode flips between: a "live" face
 * with an analog clock, the date and a daily sentence, and a "death" face that counts down toward
 * a chosen death age. A side drawer, a birthday wheel picker and a death-age wheel write their
 * choices to preferences, to UserProfile or to an ACache store, and then redraw the affected
 * views. Background tasks register the user, fetch the sentence and check the store page for a
 * newer version. A broadcast receiver and incoming intents fill the liveMessages and replayIds
 * lists, and those lists decide whether the red dot indicators show. onCreate must set context and
 * clockCalculator before the init methods run, because those methods read both.
 */
package com.belteza.timelock.business.screenlock.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.base.BaseActivity;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.ad.view.AdDeathView;
import com.belteza.timelock.business.screenlock.model.NoticeData;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.screenlock.util.DateInfo;
import com.belteza.timelock.business.screenlock.view.DatePickerPopup;
import com.belteza.timelock.business.screenlock.view.FlipLayout;
import com.belteza.timelock.business.screenlock.view.MovPointFrameLayout;
import com.belteza.timelock.business.screenlock.view.WaterView;
import com.belteza.timelock.business.screenlock.wheelview.OnWheelListener;
import com.belteza.timelock.business.screenlock.wheelview.WheelView;
import com.belteza.timelock.business.screenlock.wheelview.adapter.ArrayWheelAdapter;
import com.belteza.timelock.business.screenlock.wheelview.adapter.NumericWheelAdapter;
import com.belteza.timelock.business.settings.activity.FeedBackActivity;
import com.belteza.timelock.business.settings.activity.SettingActivity;
import com.belteza.timelock.business.topic.activity.TopicListActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.net.HttpUtil;
import com.belteza.timelock.util.AppInfo;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.util.ToastUtils;
import com.belteza.wishtime.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends BaseActivity {
	
	/**
	 * Set in every onCreate and returned by getInstance, so other code can reach the running
	 * screen's message lists. Nothing in this class clears it.
	 */
	static LiveActivity instance;

    TextView sentenceView;

	MovPointFrameLayout movPointLayout;
	/**
	 * Kept so that registerUser can cancel a run that is still in flight before it starts another.
	 */
	UserRegisterTask registerTask;
    SentenceFetchTask sentenceTask;
	
	LinearLayout deathSettingLayout;
	LinearLayout deathMainLayout;
	LinearLayout deathDateLayout;
    TextView liveWeekView;
    TextView liveDayView;
	WaterView waterView;
    AdDeathView adDeathView;
	TextView deathWaterAgeView;

	TextView setBirthdayView;
	TextView lockLiveView;
	TextView setDeathAgeView;
	TextView lockDeathView;
	private Context context;
	TextView deathDayTextView;
	TextView deathMonthTextView;
	TextView deathHourTextView;
	TextView deathWeekTextView;
	private LinearLayout leftMenuLayout;
	Button deathSettingButton;
	
	private Handler handler = new Handler();

	private DrawerLayout drawerLayout;
	
	/**
	 * True while the live face shows. Only toggleMode flips it, and refreshLockState and the
	 * not-set-screen prompt read it to choose live or death entries.
	 */
	boolean isLiveMode = true;
	/**
	 * Loaded from the "is_wish_well_click" preference. While it is false, updateDotVisibility
	 * keeps the dots on even when no message is pending, provided the screen switch is open.
	 */
	boolean wishWellClicked;
	
	LinearLayout ageInfoLayout;
	LinearLayout ageSettingLayout;
	public LinearLayout birthdaySetView;
	private Button setBirthDayButton;
	
	private ImageView liveTitleDot;
	private ImageView slideDotWish;
	private ImageView liveMenuImage;
	
	UserProfile userData = UserProfile.getInstance();
	DatePickerPopup overlay;
	
	private FlipLayout flipLayout;
	/**
	 * ACache store whose "screen_switch" entry, either "open" or "close", decides whether the lock
	 * prompt and the dots show.
	 */
	private ACache screenSwitchStore;
	private ImageView hourHandImage;
	private ImageView minuteHandImage;
	private ImageView secondHandImage;
	WheelView deathWheel;
	/**
	 * Index on the death wheel, whose item 0 is the user's current age, so the chosen death age is
	 * this offset plus the age. For example, age 30 with the initial offset 99 - 30 = 69 gives 99.
	 */
	int deathAgeOffset = 0;
	boolean isRefreshing = false;
	
	TextView deathUserAgeView;
	
	LinearLayout notSetScreenLayout;
	private long lastClickTime = 0;
	/**
	 * Two back presses that come within this many milliseconds close the screen. See onKeyDown.
	 */
	private final long clickIntervalMillis=2000;
	
	String lockMode;
	boolean firstStart;

	/**
	 * Death age read from and written to the "death_day" preference. A value of 0 means none has
	 * been chosen, and updateDeathView then shows the setting prompt.
	 */
	int deathAge;
	private ScreenMessageReceiver screenMessageReceiver;
	
	boolean flag = false;
	
	/**
	 * Gets one "1" entry for each type-1 message. The clear.support broadcast empties it as a
	 * whole.
	 */
	public List<String> liveMessages = new ArrayList<>();
	
	/**
	 * Ids from type-2 messages. The remove.replay broadcast removes them one at a time.
	 */
	public List<String> replayIds = new ArrayList<>();
	
	/**
	 * Static start time, reset in each onCreate. onKeyDown reports the time from it to the first
	 * back press of the exit pair.
	 */
	private static long startTimeMillis = 0;
	
	/**
	 * Every drawer entry first closes the drawer. The two lock entries write "screen_set_key" and
	 * then call refreshLockState, which reads the key again and so hides the entry just chosen.
	 */
	View.OnClickListener slideMenuClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			drawerLayout.closeDrawer(Gravity.LEFT);
			switch (v.getId()) {
			case R.id.setBirthday:
				EventReporter.reportSimpleEvent("slide_click_birthday");
				showDatePicker(true);
				break;
			case R.id.setDeathAge:
				EventReporter.reportSimpleEvent("slide_click_deathage");
				// Opens the death-age wheel panel. Its ok and cancel buttons, wired in
				// initDeathViews, hide it again.
				deathDateLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.lock_live:
				EventReporter.reportSimpleEvent("slide_set_livelock");
				PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");
				ToastUtils.showToast(getString(R.string.live_start_lock));
				refreshLockState();
				break;
			case R.id.lock_death:
				EventReporter.reportSimpleEvent("slide_set_deathlock");
				PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_death");
				ToastUtils.showToast(getString(R.string.death_start_lock));
				refreshLockState();
				break;
			case R.id.slide_share:
				EventReporter.reportSimpleEvent("live_click_share");
				shareApp();
				break;
			case R.id.goto_google:
				EventReporter.reportSimpleEvent("slide_goto_google");
				Intent urlIntent = new Intent(Intent.ACTION_VIEW);
				urlIntent.setData(Uri.parse(AppUtils.getMarketUrl(context)));
				startActivity(urlIntent);
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Confirming the picker keeps this order: the birthday is stored first, so that
	 * updateBirthdayVisibility loads it into clockCalculator, updateDeathView rebuilds the death
	 * wheel from the new age, and the registration request carries the new date.
	 */
	View.OnClickListener datePickerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_yes:
				showDatePicker(false);
				userData.setBirthday(selectedDate);
				updateBirthdayVisibility();
				updateDeathView();
				registerUser();
				break;
			case R.id.date_cancel:
				showDatePicker(false);
				break;
			default:

				break;
			}

		}
	};
	
	private LayoutInflater inflater =  null;
	/**
	 * Defaults for the birthday picker. defaultMonth is 0-based, and createDatePicker adds 1 to
	 * it.
	 */
	private int defaultYear = 1996;
	private int defaultMonth = 0;
	private int defaultDay = 1;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	View datePickerView = null;
	TextView dateYesView;
	TextView dateCancelView;
	/**
	 * This starts equal to the date built from defaultYear, defaultMonth and defaultDay, and is set
	 * from them again each time the picker opens. It changes when a wheel finishes scrolling, so
	 * confirming the picker without scrolling stores the defaults.
	 */
	String selectedDate = "1996-01-01";

	/**
	 * Supplies the clock hand angles, today's day and weekday texts, and the death-face
	 * countdowns.
	 */
	private DateInfo clockCalculator;

	/**
	 * Replaces the day wheel's adapter with days 1 to the length of the given month, formatted
	 * with two digits, so day 5 shows as "05". The month is 1-based here, as both callers pass it.
	 */
	private void updateDayWheel(int year, int month){
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, clockCalculator.getDaysInMonth(year, month), "%02d");
		dayWheel.setViewAdapter(dayAdapter);
	}

	OnWheelListener wheelListener = new OnWheelListener() {

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The offsets match the wheel adapters: the year wheel starts at 1950, and month index
			// 0 to 11 maps to months 1 to 12.
			int year = yearWheel.getCurrentItem() + 1950;
			int month = monthWheel.getCurrentItem() + 1;
			// The day wheel is rebuilt after every scroll so its range fits the chosen month. For
			// example, February 2001 gives days 1 to 28. The day is read after it.
			updateDayWheel(year, month);
			int day = dayWheel.getCurrentItem() + 1;

			// Zero padding keeps the date in yyyy-MM-dd form. For example, year index 46, month
			// index 0 and day index 0 give "1996-01-01".
			String monthString = month < 10? "0" + month: month + "";
			String dayString = day < 10? "0" + day: day + "";

			selectedDate = year + "-" + monthString + "-" + dayString;
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}


	};

	/**
	 * Reads a launch or new intent. Type "1" adds a live-message marker and type "2" adds the "id"
	 * extra to replayIds. Any non-null type, including other values, turns on the wish-river dot.
	 * An intent with no extras changes nothing.
	 */
	private void handleIntent(Intent intent) {


		Bundle data = intent.getExtras();
	    
		if(data != null) {
			String type = intent.getStringExtra("type");
			if(type != null) {
				if(type.equals("1")) {
					liveMessages.add("1");
				}
				if(type.equals("2")) {
					replayIds.add(intent.getStringExtra("id"));					
				}
				updateWishRiverIcon(true);
			}
			
		}
	}
	
	public static LiveActivity getInstance(){
		return instance;
	}

	/**
	 * The steps run in this order because each one needs the earlier ones: the preference values
	 * feed initDeathViews and updateDeathView, views must exist before handleIntent updates the
	 * icon, and the receiver is registered only once the views it updates exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		context = this;

		startTimeMillis = System.currentTimeMillis();
		instance = this;
		deathAge = PrefsUtils.getInt(context,"death_day", 0);
		lockMode = PrefsUtils.getStringOrDefault(context,"screen_set_key", "");
		firstStart = PrefsUtils.getBoolean(context,"first_start ", true);
		wishWellClicked = PrefsUtils.getBoolean(context,"is_wish_well_click", false);
		// Made before initViews because fetchSentence, which initViews calls, reads the date from
		// it.
		clockCalculator = new DateInfo();

		initViews();
		initDeathViews();
		initMenu();
		// startClockTicker replaces clockCalculator with a new DateInfo, so the birthday that
		// updateBirthdayVisibility loads next goes into that new instance.
		startClockTicker();
		updateBirthdayVisibility();
		updateDeathView();
		bindDeathAdListeners();
		handleIntent(getIntent());
		registerMessageReceiver();

		checkForUpdate();
	}

	/**
	 * Removes every "<p>" and appends a bold orange ">>" marker, then renders the result as HTML.
	 * For example, "<p>Hello" is shown as "Hello >>".
	 */
	private void showSentence(String sentence){
		String shown = sentence.replaceAll("<p>", "");
		sentenceView.setText(Html.fromHtml(shown + "<font color='#f99115'> <b>>></b></font>"));
	}
	
	/**
	 * The left drawable is always set. The dot drawable is added on the right only when showDot is
	 * true, and the title dots are then recomputed.
	 */
	private void updateWishRiverIcon(boolean showDot) {
		if(showDot) {
			((TextView)findViewById(R.id.wish_river)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.to_secret), null, getResources().getDrawable(R.drawable.shape_dot_bg), null);
		} else {
			((TextView) findViewById(R.id.wish_river)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.to_secret), null, null, null);
		}
		updateDotVisibility();
	}
	
	/**
	 * Downloads this package's store page in the background and compares the version on it with
	 * the installed version name.
	 */
	private void checkForUpdate() {
		VersionCheckTask versionCheckTask = new VersionCheckTask(this,AppInfo.getVersionName(this));
		versionCheckTask.execute("https://play.google.com/store/apps/details?id="+getPackageName());
	}
	
	private void initViews() {
              
        setBirthdayView = findView(R.id.setBirthday);
        lockLiveView = findView(R.id.lock_live);
        setDeathAgeView = findView(R.id.setDeathAge);
        lockDeathView = findView(R.id.lock_death);
        drawerLayout = findView(R.id.drawerlayout);
        hourHandImage = findView(R.id.live_hour_hand);
        minuteHandImage = findView(R.id.live_minute_hand);
        secondHandImage = findView(R.id.live_second_hand);

        setBirthdayView.setOnClickListener(slideMenuClick);
        lockLiveView.setOnClickListener(slideMenuClick);
        setDeathAgeView.setOnClickListener(slideMenuClick);
        lockDeathView.setOnClickListener(slideMenuClick);
		
        findView(R.id.goto_google).setOnClickListener(slideMenuClick);
        findView(R.id.slide_share).setOnClickListener(slideMenuClick);
        
        liveDayView = findView(R.id.live_day);
        liveWeekView = (TextView) findViewById(R.id.live_week);

        sentenceView = (TextView) findViewById(R.id.live_sentence);
		// A cached sentence from an earlier fetch shows at once. Without one, the layout's own
		// text is shown with the marker added. fetchSentence then asks for today's sentence.
		if (TextUtils.isEmpty(PrefsUtils.getStringOrDefault(context, "live_sentence", ""))){
			showSentence(sentenceView.getText().toString());
		}else {
			showSentence(PrefsUtils.getString(context, "live_sentence"));
		}
        sentenceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EventReporter.reportSimpleEvent("live_open_article");
				// Empty if no sentence has ever been fetched, because SentenceFetchTask is what
				// stores "live_content".
				String content = PrefsUtils.getStringOrDefault(context, "live_content", "");
				Intent intent = new Intent(context, ArticleActivity.class);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
        fetchSentence();


		ageInfoLayout = (LinearLayout)findViewById(R.id.age_info);
        ageSettingLayout = (LinearLayout)findViewById(R.id.age_setting);
		liveMenuImage = (ImageView) findViewById(R.id.live_menu);
		leftMenuLayout = (LinearLayout) findViewById(R.id.live_left_menu);
		flipLayout = (FlipLayout) findViewById(R.id.flipLayout);
		screenSwitchStore = ACache.getInstance(context);
		
		// Both tab buttons call toggleMode without checking the current face, so either one flips
		// the screen.
		findView(R.id.goto_death).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventReporter.reportSimpleEvent("tab_death_click");
				toggleMode();
			}
		});
		
		findView(R.id.goto_live).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventReporter.reportSimpleEvent("tab_live_click");
				toggleMode();
			}
		});
		
		notSetScreenLayout = (LinearLayout) findViewById(R.id.not_set_screen);

		// Turns on locking for whichever face is showing, marks the switch "open" in ACache, hides
		// this prompt and recomputes the dots.
		notSetScreenLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                EventReporter.reportSimpleEvent("slide_open_lock");

                if(isLiveMode) {
					PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_live");
					ToastUtils.showToast(getString(R.string.live_start_lock));
                } else {
					PrefsUtils.putStringToDefaultPrefs(context, "screen_set_key", "screen_lock_death");
					ToastUtils.showToast(getString(R.string.death_start_lock));

                }
                
                notSetScreenLayout.setVisibility(View.GONE);
				screenSwitchStore.put("screen_switch", "open");
				updateDotVisibility();
			}
		});
		
		birthdaySetView = (LinearLayout)findViewById(R.id.birthday_set_view);
		setBirthDayButton = (Button)findViewById(R.id.set_birth_day);

		setBirthDayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.reportSimpleEvent("live_click_birthday");
				showDatePicker(true);

			}
		});

		overlay = new DatePickerPopup(this);
		
		liveTitleDot = (ImageView) findViewById(R.id.live_title_dot);
		slideDotWish = (ImageView) findViewById(R.id.slide_dot_wish);
		updateDotVisibility();
		
		if(firstStart) {
		}

		findView(R.id.wish_list).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LiveActivity.this, TopicListActivity.class));
			}
		});
		
	}
	
	private void shareApp() {
		ApiClient.with(context).share(this,null);
	}

	/**
	 * The death wheel lists ages from the user's current age up to 122, wraps around, and starts
	 * on the item for 99. For example, at age 30 it holds 30 to 122 and index 69 shows 99.
	 */
	private void initDeathViews() {
		deathUserAgeView = (TextView) findViewById(R.id.death_user_age);
		deathDayTextView = (TextView) findViewById(R.id.death_day_text);
		deathMonthTextView = (TextView) findViewById(R.id.death_month_text);
		deathHourTextView = (TextView) findViewById(R.id.death_hour_text);
		deathWeekTextView = (TextView) findViewById(R.id.death_week_text);
		deathSettingLayout = (LinearLayout) findViewById(R.id.death_setting_ll);
		deathMainLayout = (LinearLayout) findViewById(R.id.death_main_ll);
		deathDateLayout = (LinearLayout) findViewById(R.id.death_date_ll);
		deathSettingButton = (Button) findViewById(R.id.death_setting);
		waterView = (WaterView) findViewById(R.id.death_water);
		deathWaterAgeView = (TextView) findViewById(R.id.death_water_age);
		deathWheel = (WheelView) findViewById(R.id.death_wheel);
		NumericWheelAdapter deathAdapter = new NumericWheelAdapter(context, userData.getAge(), 122);
		deathWheel.setViewAdapter(deathAdapter);
		deathAgeOffset = 99 - userData.getAge();
		deathWheel.setCurrentItem(deathAgeOffset);
		deathWheel.setCyclic(true);
		deathWheel.setVisibleItems(7);
		deathSettingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EventReporter.reportSimpleEvent("death_click_deathage");
                deathDateLayout.setVisibility(View.VISIBLE);
			}
		});

		findViewById(R.id.death_date_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deathDateLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.death_date_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Converts the wheel offset back to an age and stores it. Age 30 with offset 69
				// stores 99.
				deathAge = deathAgeOffset + userData.getAge();
				PrefsUtils.putInt(context, "death_day", deathAge);

				deathDateLayout.setVisibility(View.GONE);

				updateDeathView();
			}
		});
		deathWheel.addScrollingListener(new OnWheelListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The offset changes only when a scroll ends, so ok takes the last resting item.
				deathAgeOffset = wheel.getCurrentItem();
			}
		});
		adDeathView = (AdDeathView) findViewById(R.id.death_ad);
		// Hidden until one of the countdown texts is clicked.
		adDeathView.setVisibility(View.GONE);
		
		movPointLayout = (MovPointFrameLayout) findViewById(R.id.death_move_point);
		movPointLayout.spawnDots();
	}

	/**
	 * An empty birthday shows the setting prompt. Otherwise the age info shows and clockCalculator
	 * loads the stored birthday.
	 */
	private void updateBirthdayVisibility(){
		if(TextUtils.isEmpty(userData.getBirthday())) {

			ageSettingLayout.setVisibility(View.VISIBLE);
			ageInfoLayout.setVisibility(View.GONE);
		} else {
			ageSettingLayout.setVisibility(View.GONE);
			ageInfoLayout.setVisibility(View.VISIBLE);
			clockCalculator.loadBirthday(context);
		}
	}
	
	/**
	 * The wheel range is rebuilt every time because the user's age changes once a birthday is set.
	 * A death age of 0, or one below the current age, brings back the setting prompt. Otherwise
	 * the water view gets the years left, for example 99 - 30 = 69, and the four countdowns are
	 * filled in.
	 */
	private void updateDeathView() {
		NumericWheelAdapter deathAdapter = new NumericWheelAdapter(context, userData.getAge(), 122);
		deathWheel.setViewAdapter(deathAdapter);
		if(deathAge == 0 || deathAge < userData.getAge()) {
			deathSettingLayout.setVisibility(View.VISIBLE);
			deathMainLayout.setVisibility(View.GONE);
		} else {
			if(deathAge > 0) {
				deathSettingLayout.setVisibility(View.GONE);
				deathMainLayout.setVisibility(View.VISIBLE);
				waterView.setRatio(deathAge - userData.getAge());
				deathWaterAgeView.setText(deathAge + "");
				deathUserAgeView.setText(userData.daysUntilBirthday(deathAge));
				deathDayTextView.setText(getString(R.string.meal_p, clockCalculator.daysUntilBirthday(deathAge)));
				deathMonthTextView.setText(getString(R.string.ml_p, clockCalculator.getLunarYearOffset(deathAge)));
				deathWeekTextView.setText(getString(R.string.weekend_p, clockCalculator.weeksUntilBirthday(deathAge)));
				deathHourTextView.setText(getString(R.string.vacation_p, clockCalculator.yearsLeft(deathAge)));
			}
		}
	}
	/**
	 * Any earlier registration still running is cancelled before a new one starts. The
	 * "create_user" event is reported with the birthday even when the request fails.
	 */
	private void registerUser(){
		if(registerTask!=null) {
			registerTask.cancel(true);
			registerTask = null;
		}
		registerTask = new UserRegisterTask();		
		registerTask.execute();
		try {
			JSONObject extras = new JSONObject();
			extras.put("birthday", userData.getBirthday());
			EventReporter.reportEventWithExtra("create_user", extras);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the profile as JSON. The uid fills both "account" and "imei", and the language value
	 * goes under "timeZone". It returns the service result, or null when building the JSON throws.
	 * The result is not used afterwards.
	 */
	class UserRegisterTask extends BaseAsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject root = null;
			try {
				root = new JSONObject();
				root.put("account", userData.uid);
				root.put("name", "");
				root.put("imei",userData.uid);
				root.put("starSign", userData.getConstellationIndex());
				root.put("timeZone",AppUtils.getLanguage(context));
				root.put("brithday", userData.getBirthday());
				root.put("latitude", 0);
				root.put("phoneType", "android");
				root.put("channelId", "google");
				root.put("market", "android");
				root.put("packageName", context.getPackageName());
				return ApiClient.getUserService(context).register(root.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}


	}

    /**
     * Cancels any earlier fetch, then sends today's date and the language as a JSON string, which
     * the task receives as params[0].
     */
    private void fetchSentence(){
        if(sentenceTask!=null) {
            sentenceTask.cancel(true);
            sentenceTask = null;
        }
        sentenceTask = new SentenceFetchTask();
        try {
            JSONObject extras = new JSONObject();
            extras.put("date", clockCalculator.getDateString());
            extras.put("timeZone", AppUtils.getLanguage(context));
            sentenceTask.execute(extras.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A non-null notice caches its title and content and shows the title. A null notice leaves the
     * sentence already on screen.
     */
    class SentenceFetchTask extends BaseAsyncTask<String, String, NoticeData> {

        @Override
        protected NoticeData doInBackground(String... params) {
            return ApiClient.getInstance().fetchDailySentence(params[0]);
        }

        @Override
        protected void onPostExecute(NoticeData notice) {
            if(notice != null) {
                PrefsUtils.putStringToDefaultPrefs(context, "live_sentence",notice.title);
				PrefsUtils.putStringToDefaultPrefs(context, "live_content", notice.content);
				showSentence(notice.title);
            }
        }
    }

	/**
	 * With the switch "open", both dots show when any message is pending or the wish well has
	 * never been clicked, and both hide otherwise. With any other switch value, only the title dot
	 * is shown, and the slide dot keeps its current state.
	 */
	private void updateDotVisibility() {
		if (screenSwitchStore.getAsString("screen_switch").equals("open")) {
			if(hasAnyMessage() || !wishWellClicked) {
				liveTitleDot.setVisibility(View.VISIBLE);
				slideDotWish.setVisibility(View.VISIBLE);
			} else {
				liveTitleDot.setVisibility(View.GONE);
				slideDotWish.setVisibility(View.GONE);				
			}
		} else {
			liveTitleDot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the lock mode from preferences again, sets the lock prompt from the switch, and then
	 * shows the drawer entries for the current face. An entry that turns on a lock is hidden when
	 * that lock is already active. The death branch also reports a "DEATH_CLOCK" event, so the
	 * event fires on each refresh, onResume included, while that face shows.
	 */
	private void refreshLockState(){
		lockMode = PrefsUtils.getStringOrDefault(context,"screen_set_key", "");
		
		if (screenSwitchStore.getAsString("screen_switch").equals("open")) {
			notSetScreenLayout.setVisibility(View.GONE);
		} else {
			notSetScreenLayout.setVisibility(View.VISIBLE);
		}

		updateDotVisibility();
        
		if(isLiveMode) {

			setBirthdayView.setVisibility(View.VISIBLE);
			setDeathAgeView.setVisibility(View.GONE);
			lockDeathView.setVisibility(View.GONE);
			if(lockMode.equals("screen_lock_live") || lockMode.equals("first_start ")) {
				lockLiveView.setVisibility(View.GONE);
			} else {
				lockLiveView.setVisibility(View.VISIBLE);
			}
		
		} else {
			EventReporter.reportEvent("DEATH_CLOCK");
			setBirthdayView.setVisibility(View.GONE);
			setDeathAgeView.setVisibility(View.VISIBLE);
			lockLiveView.setVisibility(View.GONE);
			if(lockMode.equals("screen_lock_death")) {
				lockDeathView.setVisibility(View.GONE);
			} else {
				lockDeathView.setVisibility(View.VISIBLE);
			}
			if(deathAge > 0) deathUserAgeView.setText(userData.daysUntilBirthday(deathAge));

		}
		
		// With no lock mode stored, neither lock entry shows, whichever face is up.
		if("".equals(lockMode)) {
			lockLiveView.setVisibility(View.GONE);
			lockDeathView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Each countdown text gets a listener carrying its own placement id, which picks the event
	 * name and the ad to load.
	 */
	private void bindDeathAdListeners(){
		deathDayTextView.setOnClickListener(new DeathPanelClickListener("YOUR_FB_PLACEMENT_ID_MEAL"));
		deathMonthTextView.setOnClickListener(new DeathPanelClickListener("YOUR_FB_PLACEMENT_ID_MAKELOVE"));
		deathHourTextView.setOnClickListener(new DeathPanelClickListener("YOUR_FB_PLACEMENT_ID_VACATION"));
		deathWeekTextView.setOnClickListener(new DeathPanelClickListener("YOUR_FB_PLACEMENT_ID_WEEKEND"));
	}
	
	/**
	 * Any id other than the meal, makelove and weekend ids reports the vacation event. The ad view
	 * is shown, starts loading, and slides up. When the slide ends, the moving-point layout spawns
	 * its delayed dots.
	 */
	class DeathPanelClickListener implements OnClickListener {
		private String placementId;
		public DeathPanelClickListener(String placementId) {
			this.placementId = placementId;
		}

		@Override
		public void onClick(View arg0) {
			if(placementId.equals("YOUR_FB_PLACEMENT_ID_MEAL")) {
				EventReporter.reportSimpleEvent("death_click_meal");
			} else if(placementId.equals("YOUR_FB_PLACEMENT_ID_MAKELOVE")) {
				EventReporter.reportSimpleEvent("death_click_makelove");
			} else if(placementId.equals("YOUR_FB_PLACEMENT_ID_WEEKEND")) {
				EventReporter.reportSimpleEvent("death_click_weekend");
			} else {
				EventReporter.reportSimpleEvent("death_click_vacation");
			}
			
			adDeathView.setVisibility(View.VISIBLE);
			adDeathView.loadAd(placementId);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.ad_death_up);
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				
					movPointLayout.spawnDelayedDots();
				}
			});
			adDeathView.startAnimation(anim);
		}
		
	}


	/**
	 * Handles three actions. "message" does the same as handleIntent. "clear.support" empties
	 * liveMessages and removes the wish-river dot only if no replay id remains. "remove.replay"
	 * removes the first id equal to the "replayid" extra and removes the dot only when both lists
	 * are empty.
	 */
	class ScreenMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				if("com.timecycle.screen.message".equals(action)) {
					String type = intent.getStringExtra("type");
					if("1".equals(type)) {
						liveMessages.add("1");
					}
					if("2".equals(type)) {
						replayIds.add(intent.getStringExtra("id"));					
					}
					updateWishRiverIcon(true);
				} else if("com.timecycle.screen.clear.support".equals(action)) {
					liveMessages.clear();
					if(replayIds.isEmpty()) {
						updateWishRiverIcon(false);
					}
					
				} else if("com.timecycle.screen.remove.replay".equals(action)) {
					String replayId = intent.getStringExtra("replayid");
					for(int i = 0 ; i < replayIds.size() ; i++) {
						if(replayIds.get(i).equals(replayId)) {
							replayIds.remove(i);
							break;
						}
					}
					if(replayIds.isEmpty() && (liveMessages.isEmpty())) {
						updateWishRiverIcon(false);
					}
					
				}
			}
		}
		
	}

	/**
	 * Listens for the three actions that ScreenMessageReceiver handles. onDestroy unregisters it.
	 */
	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter("com.timecycle.screen.message");
		filter.addAction("com.timecycle.screen.clear.support");
		filter.addAction("com.timecycle.screen.remove.replay");
		screenMessageReceiver = new ScreenMessageReceiver();
		registerReceiver(screenMessageReceiver, filter);

	}
	
	private void initMenu(){
		
		liveMenuImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				drawerLayout.openDrawer(Gravity.LEFT);
				
			}
		});
		
		leftMenuLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			}
		});
		
		findViewById(R.id.lock_setting).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                EventReporter.reportSimpleEvent("slide_goto_setting");
                drawerLayout.closeDrawer(Gravity.LEFT);
				// Request code 1 makes onActivityResult read the screen switch again after the
				// settings screen closes.
				startActivityForResult(new Intent(context, SettingActivity.class), 1);
			}
		});
		
		findViewById(R.id.feedback_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                EventReporter.reportSimpleEvent("slide_open_feedback");
                drawerLayout.closeDrawer(Gravity.LEFT);
				startActivity(new Intent(context,FeedBackActivity.class));

			}
		});
		findViewById(R.id.goto_facebook).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EventReporter.reportSimpleEvent("slide_goto_facebook");
				context.startActivity(AppUtils.getFacebookIntent(context));
			}
		});
		findView(R.id.wish_river).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag is saved to preferences before the screen opens. Request code 9 sets
				// the in-memory copy when it returns.
				PrefsUtils.putBoolean(context, "is_wish_well_click", true);
				EventReporter.reportSimpleEvent("slide_goto_wish_river");
				drawerLayout.closeDrawer(Gravity.LEFT);
				startActivityForResult(new Intent(context, WishRiverFragment.class), 9);
			}
		});
	}


	/**
	 * Creates a new DateInfo that the tick reads from. Each tick refreshes the time and rotates
	 * the three hand images to the angles it computes.
	 */
	private void startClockTicker(){
		clockCalculator = new DateInfo();

		// The runnable re-posts itself every 50 ms, about 20 hand updates a second, each time it
		// runs, until onDestroy.
		handler.postDelayed(new Runnable() {
			public void run() {
				clockCalculator.refreshTime();
				secondHandImage.setRotation(clockCalculator.secondAngle);
				minuteHandImage.setRotation(clockCalculator.minuteAngle);
				hourHandImage.setRotation(clockCalculator.hourAngle);
				handler.postDelayed(this, 50);
			}
		}, 50);
	}

	/**
	 * Inflates a new picker each time it is called, with years from 1950 to the current year and
	 * all three wheels set to the defaults. With the default 1996, the year wheel sits on index
	 * 46. All three wheels share wheelListener.
	 */
	private View createDatePicker(){
		Calendar today = Calendar.getInstance();
		int nowYear = today.get(Calendar.YEAR);
		int year = defaultYear;
		int month = defaultMonth + 1;
		int day = defaultDay;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		datePickerView = inflater.inflate(R.layout.wheel_date_picker, null);

		yearWheel = (WheelView) datePickerView.findViewById(R.id.year);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this,
				1950, nowYear);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(false);
		yearWheel.addScrollingListener(wheelListener);

		monthWheel = (WheelView) datePickerView.findViewById(R.id.month);
		String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<CharSequence>(this, months);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(false);
		monthWheel.addScrollingListener(wheelListener);

		dayWheel = (WheelView) datePickerView.findViewById(R.id.day);
		// The day wheel needs the default month's range before its item can be set.
		updateDayWheel(year, month);
		dayWheel.setCyclic(false);
		dayWheel.addScrollingListener(wheelListener);


		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);

		yearWheel.setCurrentItem(year-1950);
		monthWheel.setCurrentItem(month -1);
		dayWheel.setCurrentItem(day - 1);
		

		dateYesView = (TextView) datePickerView.findViewById(R.id.date_yes);
		dateCancelView = (TextView) datePickerView.findViewById(R.id.date_cancel);

		dateYesView.setOnClickListener(datePickerClick);
		dateCancelView.setOnClickListener(datePickerClick);
		// The date to store starts again from the wheels just set, so an earlier scroll is dropped.
		wheelListener.onScrollingFinished(dayWheel);
	
		return datePickerView;
	}

	/**
	 * refreshLockState runs first so the drawer entries match the new face, then the flip
	 * animates. On the death face the menu and list icons switch to their pressed images.
	 */
	public void toggleMode() {
		isLiveMode = !isLiveMode;
		refreshLockState();

		flipLayout.flip();
		if(isLiveMode) {
			((ImageView) findView(R.id.live_menu)).setImageResource(R.drawable.selector_live_more);
			((ImageView) findView(R.id.wish_list)).setImageResource(R.drawable.wish_pool_list);
		} else {
			((ImageView) findView(R.id.live_menu)).setImageResource(R.drawable.selector_live_more_press);
			((ImageView) findView(R.id.wish_list)).setImageResource(R.drawable.wish_pool_list_press);
		}
	}


	/**
	 * The old picker is removed before a new one is added, so only one set of wheels is ever
	 * attached.
	 */
	public void showDatePicker(boolean show){
		if(show) {
		
			birthdaySetView.removeAllViews();
			View date = createDatePicker();
			birthdaySetView.addView(date);			
		
			birthdaySetView.setVisibility(View.VISIBLE);
		}else {
			birthdaySetView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Linear search that calls equals on each stored id, stopping at the first match.
	 */
	public boolean containsReplayId(String replayId) {
		boolean found = false;
		for(int i = 0 ; i < replayIds.size() ; i++) {
			if(replayIds.get(i).equals(replayId)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public boolean hasLiveMessages() {
		return !liveMessages.isEmpty();
	}
	
	public boolean hasAnyMessage() {
		return !liveMessages.isEmpty() || !replayIds.isEmpty();
	}
	
	/**
	 * After settings, a switch value of "close" shows the title dot and the lock prompt, "open"
	 * hides both, and any other value leaves them alone. After the wish river screen, the flag is
	 * set and the dots are recomputed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			if (screenSwitchStore.getAsString("screen_switch").equals("close")) {
				liveTitleDot.setVisibility(View.VISIBLE);
				notSetScreenLayout.setVisibility(View.VISIBLE);
			} else if(screenSwitchStore.getAsString("screen_switch").equals("open")){
				
				liveTitleDot.setVisibility(View.GONE);
				notSetScreenLayout.setVisibility(View.GONE);
			}
		}
		
		if (requestCode == 9 ) {
			wishWellClicked = true;
			updateDotVisibility();
		}
	}
	
	/**
	 * The receiver registered in onCreate is unregistered here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenMessageReceiver);
		// The clock ticker ends with the screen.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * A back press shows the exit tip and records its time, unless it comes within 2000 ms of the
	 * previous press. In that case the event reports the time from onCreate to that first press,
	 * and the screen finishes. For example, presses at 60000 ms and 61000 ms after start report
	 * "60000". Back always returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long nowTime = System.currentTimeMillis();
			if(nowTime - lastBackPressMillis > clickIntervalMillis) {
				ToastUtils.showToastResId(R.string.tips_exit);
				lastBackPressMillis = nowTime;
			} else {

				try {
					JSONObject extras = new JSONObject();
					extras.put("time", (lastBackPressMillis - startTimeMillis)+"");
					EventReporter.reportEventWithExtra("start_time", extras);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.finish();
			}

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	// 记录第一次按下返回键的时间
	private long lastBackPressMillis = 0;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * The day and weekday texts and the lock state are refreshed on every resume, so they reflect
	 * changes made while the screen was away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		liveDayView.setText(clockCalculator.getDayOfMonth());
		liveWeekView.setText(clockCalculator.getWeekdayShortName(context));
		refreshLockState();
	}

	/**
	 * Fetches the page at params[0]. An empty or missing page gives false. Otherwise it scans the
	 * page line by line for the version, where the last match wins, and reports an update when
	 * that version sorts after the current one under String.compareTo. An IOException gives false.
	 */
	public class VersionCheckTask extends BaseAsyncTask<String, Void, Boolean> {
		String latestVersion;
		Context context;
		String currentVersion;

		public VersionCheckTask(Context context, String currentVersion) {
			this.context = context;
			this.currentVersion = currentVersion;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean hasUpdate = false;
			String page = HttpUtil.get(params[0]);
			if(page == null || "".equals(page)) {
				return false;
			}
			BufferedReader reader = null;
			try {
				// Both branches encode the page as UTF-8. StandardCharsets is used only from API
				// level 19, where it first exists.
				if(Build.VERSION.SDK_INT >= 19) {
					reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8))));
				} else {
					reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(page.getBytes("UTF-8"))));
				}
				String content = "";
				// picks the store page's "softwareVersion" value
				Pattern pattern = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");
				String line;
				// For a line containing "softwareVersion": "2.3.1", the pattern skips the quote,
				// colon, space and quote that follow the key and captures 2.3.1.
				while((line = reader.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if(matcher.find()) {
						latestVersion = matcher.group(1);
					}
					content = content + line;
				}
				// A page with no match leaves latestVersion null, which means no update. For
				// example, "2.3.1" against "2.3.0" compares greater, so the update dialog is
				// shown.
				if(latestVersion != null && latestVersion.compareTo(currentVersion) > 0) {
					hasUpdate = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return hasUpdate;
		}

		@Override
		protected void onPostExecute(Boolean hasUpdate) {
			super.onPostExecute(hasUpdate);
			// Cancel and back only close the dialog. "update" opens the market URL from AppUtils.
			if(hasUpdate) {
				new AlertDialog.Builder(context).setTitle("Update").setMessage("App have update,please update!")
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(AppUtils.getMarketUrl(getApplicationContext())));
						startActivity(intent);
					}
				}).create().show();
			}
		}
	}
}

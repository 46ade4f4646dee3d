/*
 * Shows a full-screen lock screen above the keyguard as a three-page ViewPager: a pattern page, a
 * main page with either a clock or a countdown water view, battery, an ad banner and a scrolling
 * wish ticker, and a notification list page. onCreate sets the window flags, starts a call-state
 * listener and calls setupPager, which inflates the pages. The adapter's instantiateItem then
 * wires each page's views and listeners when the pager creates that page. Notices come from the
 * application's shared lists, and filterNotices copies into filteredNotices those whose package is
 * not ignored; the list adapter and the count badge both read that list, and the notice receiver,
 * the app picker and onActivityResult re-run the filter. The screen closes by sliding or reaching
 * page 0 without a password, by a matching pattern, by a call without a password, or by a result
 * code of 1.
 */
package com.belteza.timelock.business.screenlock.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belteza.timelock.api.ApiClient;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.ad.view.AdLockScreenBanner;
import com.belteza.timelock.business.screenlock.adapter.AppMessageAdapter;
import com.belteza.timelock.business.screenlock.adapter.NotificationAdapter;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.business.screenlock.model.AppUsage;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.screenlock.util.DateInfo;
import com.belteza.timelock.business.screenlock.util.NotificationState;
import com.belteza.timelock.business.screenlock.util.PromptWindow;
import com.belteza.timelock.business.screenlock.view.AutoScrollTextView;
import com.belteza.timelock.business.screenlock.view.BatteryView;
import com.belteza.timelock.business.screenlock.view.SlidingFrameLayout;
import com.belteza.timelock.business.screenlock.view.WaterView;
import com.belteza.timelock.business.wish.model.WishRow;
import com.belteza.timelock.business.wish.service.WishService;
import com.belteza.timelock.task.BaseAsyncTask;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.util.HashUtils;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.view.LockPatternView;
import com.belteza.wishtime.R;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Registers itself as the pager's page listener in setupPager, so that onPageSelected can treat
 * reaching page 0 as an unlock.
 */
public class ScreenLockActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set true in onCreate and false at the start of onDestroy. It is static, so it can be read
     * without an instance.
     */
    public static boolean lockScreenShowing = false;    //判断锁屏界面是否显示

    /**
     * Holds this activity itself, set first in onCreate. The dialog builders use it, and they need
     * a context that owns a window.
     */
    private Context appContext;
    private NotificationAdapter noticeAdapter;
    /**
     * A new one is created on each filter-icon click, and uiHandler dismisses it, so a message
     * must only reach uiHandler after such a click.
     */
    private ProgressDialog progressDialog;
    /**
     * The app picker dialog. Its cancel and confirm listeners act on this field, so it holds the
     * latest dialog that was shown.
     */
    private android.app.AlertDialog dialog;

    private BatteryView batteryView;
    private TextView batteryText;
    private ImageView bgImage;
    private WaterView waterView;

    private TextView notifyCountView;
    private Switch accessSwitch;
    private AutoScrollTextView wishText;
    private AdLockScreenBanner adBanner;

    /**
     * Read once in setupPager. onActivityResult checks NotificationState directly rather than this
     * field.
     */
    private boolean notificationEnabled = false;
    /**
     * The field initializer runs when the activity object is constructed, before onCreate, so
     * MainApplication's instance must already exist by then.
     */
    private List<AppUsage> allNotices = MainApplication.getInstance().lockItems;  //当前锁屏显示通知列表
    private List<String> ignoredPackages = MainApplication.getInstance().noticePackages;    //通知过滤表中的应用包名
    /**
     * Never reassigned. noticeAdapter is built on this same object, and filterNotices refills it.
     */
    List<AppUsage> filteredNotices = new ArrayList<>();             //应用过滤表匹配出来的包名
    /**
     * Each completed wish load appends to it, and the whole list is handed to the ticker.
     */
    private List<String> wishMessages = new ArrayList<>();
    private SlidingFrameLayout slidingLayout;
    private int mainPageIndex = 1;
    private int noticePageIndex = 2;
    /**
     * Filled on a worker thread on the first filter-icon click. An empty list is taken as not yet
     * loaded, so a device with no non-system apps rescans on every click.
     */
    private List<AppInfo> installedApps = new ArrayList<>();

    /**
     * True when the stored lock_password is non-empty. It decides whether sliding, paging to 0 or
     * a call closes the screen, and whether page 0 shows the pattern.
     */
    private boolean hasPassword = false;
    /**
     * Compared against HashUtils.hashToBase36 of the drawn pattern, so it holds that hashed form
     * rather than the pattern itself.
     */
    private String password;

    /**
     * It is created without a Looper, so it binds to the thread that constructs the activity;
     * handleMessage therefore runs on that thread even when the app-loading thread sends the
     * message. Any message, whatever its what value, opens the picker. The same handler also runs
     * the clock task and the delayed finish.
     */
    private Handler uiHandler = new Handler() {//该方法用于回调显示系统所有的应用程序
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the progress dialog made by the same click. When the apps were already
            // loaded, that dialog was never shown.
            progressDialog.dismiss();

            // The dialog is shown before its content is set, because it installs its own layout
            // when first shown and would replace a view set earlier.
            dialog = new android.app.AlertDialog.Builder(appContext).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dialog_app_message);

            GridView appGrid = (GridView) window.findViewById(R.id.dialog_app_grid);
            appGrid.setAdapter(new AppMessageAdapter(installedApps, appContext));

            TextView cancel = (TextView) window.findViewById(R.id.dialog_app_canel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the picker; it does not re-filter the notices.
                    dialog.cancel();
                }
            });

            TextView confirm = (TextView) window.findViewById(R.id.dialog_app_ok);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After the picker closes, notices are re-filtered and the list and badge
                    // refreshed; the badge hides when nothing remains.
                    dialog.cancel();
                    filterNotices();
                    noticeAdapter.updateNotifications(filteredNotices);
                    if (filteredNotices.size() > 0) {
                        notifyCountView.setVisibility(View.VISIBLE);
                        notifyCountView.setText("" + filteredNotices.size());
                    } else {
                        notifyCountView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };
    /**
     * The load in flight. loadWishes cancels any earlier one before starting another, and
     * onDestroy cancels it.
     */
    WishLoadTask wishLoadTask;
    private NotifyReceiver notifyReceiver;
    private BatteryReceiver batteryReceiver;
    private ViewPager viewPager;
    /**
     * Read for "screen_wish_switch" in onResume and onNewIntent.
     */
    private ACache configStore;
    /**
     * "screen_lock_death" selects the countdown layout and the water view; any other value gives
     * the clock layout.
     */
    private String screenType;
    /**
     * Set when a notice is tapped while a password exists. The pattern listener then opens
     * selectedPackage instead of finishing. onPageSelected clears it when any page but 0 is
     * selected.
     */
    private boolean launchAfterUnlock = false;
    private PhoneCallListener phoneCallListener;

    /**
     * Keeps instantiateItem from loading the banner again if the main page is created a second
     * time. Later loads come from onNewIntent.
     */
    private boolean firstAdPending = true;

    //添加分页设置
    private void setupPager() {
        bgImage = (ImageView) findViewById(R.id.lockscreen_bg);

        // The same drawable serves as the placeholder, so the unblurred image shows until the
        // radius-40 blur is applied.
        Picasso.with(appContext).load(R.drawable.lockscreen_bg).placeholder(R.drawable.lockscreen_bg).transform(new BlurTransformation(appContext, 40)).into(bgImage);

        password = PrefsUtils.getString(this, "lock_password");
        // A null screen_set_key falls back to the live clock layout.
        if (PrefsUtils.getString(this, "screen_set_key") == null) {
            screenType = "screen_lock_live";
        } else {
            screenType = PrefsUtils.getString(this, "screen_set_key");
        }

        notificationEnabled = NotificationState.getInstance().isEnabled();
        List<View> pages = new Vector<>();
        // A null or empty password leaves hasPassword false. Page 0 is still inflated, and
        // reaching it acts as the unlock.
        if (!TextUtils.isEmpty(password)) {
            hasPassword = true;
        }

        // Page order is fixed: 0 password, 1 main, 2 notice list. mainPageIndex and
        // noticePageIndex must match it.
        pages.add(View.inflate(this, R.layout.activity_password, null));

        // The main-page code in instantiateItem branches on the same value, so the view ids it
        // looks up must exist in whichever layout is chosen here.
        if (screenType.equals("screen_lock_death")) {
            pages.add(View.inflate(this, R.layout.layout_lockscreen_death, null));
        } else {
            pages.add(View.inflate(this, R.layout.layout_lockscreen_main, null));
        }
        pages.add(View.inflate(this, R.layout.layout_lockscreen_right, null));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagePagerAdapter(pages));
        viewPager.addOnPageChangeListener(this);
        // Starting on page 1 with the default offscreen limit of one makes the pager create all
        // three pages, so every page's wiring in instantiateItem runs at the first layout.
        viewPager.setCurrentItem(mainPageIndex);
        // Hides the navigation bar over the pager.
        viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // This registers the receiver only if notification access is already on. Otherwise
        // onActivityResult registers it once access is granted.
        maybeRegisterNotifyReceiver();
    }

    private void loadWishes() {
        try {
            // Cancels a load still in flight so that only one task feeds the ticker at a time.
            if (null != wishLoadTask) {
                wishLoadTask.cancel(true);
                wishLoadTask = null;
            }
            // The request body is a JSON string with the keys uid and timeZone; timeZone carries
            // whatever AppUtils.getLanguage returns. A failure while building it is printed, and
            // the ticker stays empty.
            JSONObject object = new JSONObject();
            object.put("uid", AppUtils.getPhoneLocalId(getApplicationContext()));
            object.put("timeZone", AppUtils.getLanguage(getApplicationContext()));
            wishLoadTask = new WishLoadTask();
            wishLoadTask.execute(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground fetches the wish list through ApiClient, and onPostExecute turns each row
     * into a ticker line.
     */
    class WishLoadTask extends BaseAsyncTask<String, String, WishService.WishList> {

        @Override
        protected WishService.WishList doInBackground(String... params) {
            // params[0] is the JSON string that loadWishes built.
            return ApiClient.getInstance(getApplicationContext()).getWishes(params[0]);
        }

        @Override
        protected void onPostExecute(WishService.WishList result) {
            // An error reply gives an empty list, which the ticker can't scroll, so it stays still.
            if (null != result && !result.wishes.isEmpty()) {
                for (WishRow row : result.wishes) {
                    String sex;
                    // Only 1 gives the male label; any other value, including 0, gives the female
                    // one.
                    if (row.gender == 1) {
                        //男
                        sex = getString(R.string.gender_male);
                    } else {
                        //女
                        sex = getString(R.string.gender_female);
                    }
                    // Each line is "#topic#content", cut to 130 characters plus "...". E.g. a
                    // 200-character result becomes 133 characters, then the age, "+" and gender
                    // are appended.
                    String content = "#" + row.topic + "#" + row.content;
                    if (content.length() > 130) {
                        content = content.substring(0, 130) + "...";
                    }

                    // Age 25 gives a line ending in " 25+  " followed by the label, with two
                    // spaces before the label.
                    wishMessages.add(content + " " + row.wishAge + "+  " + sex);
                    // The whole list is passed each time, including lines from earlier loads.
                    wishText.setTextList(wishMessages);
                }

                // Scrolling starts only after at least one row has arrived.
                wishText.startScrolling();
            }
        }
    }

    /**
     * Sets the level to the stored death_day value minus UserProfile's age; for example, 80 and 30
     * give a ratio of 50. Nothing changes when the view is absent (clock layout, or main page not
     * built yet) or when death_day is unset (0).
     */
    private void refreshWater() {
        if (waterView != null) {
            int deathAge = PrefsUtils.getInt(appContext, "death_day", 0);
            if (deathAge > 0) {
                waterView.setRatio(deathAge - UserProfile.getInstance().getAge());
            }
        }
    }

    /**
     * Runs on the worker thread started by the filter icon. It appends without clearing, and
     * callers run it only while the list is empty.
     */
    private void loadInstalledApps() {
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);  //获取手机中所有安装的软件包
        for (PackageInfo packageInfo : packageInfos) {
            // Packages with FLAG_SYSTEM set are left out, so preinstalled apps never appear in the
            // picker.
            if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = packageInfo.packageName;
                appInfo.appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                appInfo.icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                // The UI thread reads the list only after the message that is sent once this loop
                // ends.
                installedApps.add(appInfo);
            }
        }
    }

    /**
     * Holds the three inflated views. destroyItem only detaches a view, so a page created again
     * reuses the same views and gets its listeners set again.
     */
    class PagePagerAdapter extends PagerAdapter {
        private DateInfo timeHelper;
        private TextView weekText;
        private TextView dateText;
        private TextView timeText;
        private TextView ageText;
        private ListView noticeList;
        private ImageView filterIcon;
        private FrameLayout promptLayout;

        private TextView disableText;
        private TextView settingText;
        private TextView backText;
        /**
         * Created once. The null check in startTimeRefresh keeps a second creation of the main
         * page from starting a second clock loop.
         */
        private Runnable refreshTask;


        private List<View> pages;
        /**
         * Set on a notice tap. It holds either a package name or Intent.ACTION_DIAL, used as a
         * marker meaning "open the dialer"; the pattern listener reads it after a match.
         */
        private String selectedPackage;

        public PagePagerAdapter(List<View> pages) {
            this.timeHelper = new DateInfo();
            this.pages = pages;
        }

        /**
         * The task reposts itself every 50 ms on uiHandler, about 20 updates a second, and stops
         * only when onDestroy removes all of the handler's callbacks.
         */
        private void startTimeRefresh() {
            if (refreshTask == null) {
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        timeHelper.refreshTime();
                        timeText.setText(timeHelper.getTimeString());
                        uiHandler.postDelayed(this, 50);
                    }
                };
                // The first run comes 50 ms later on the same thread, by which time
                // instantiateItem has already assigned timeText.
                uiHandler.postDelayed(refreshTask, 50);
            }
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The view stays in pages so the same object can be added again.
            view.removeView(this.pages.get(position));
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The view is attached before wiring, so activity-level findViewById calls below can
            // find views inside it.
            view.addView(this.pages.get(position));
            if (position == 0) {
                View rootView = this.pages.get(0);
                if (hasPassword) {
                    rootView.setVisibility(View.VISIBLE);
                    // With a password set, the back control on the pattern page is hidden and the
                    // tip asks for the password.
                    rootView.findViewById(R.id.lock_back).setVisibility(View.GONE);
                    final TextView tips = (TextView) rootView.findViewById(R.id.lock_tips);
                    tips.setTextColor(getResources().getColor(R.color.white));
                    tips.setText(getString(R.string.input_password));

                    ((LockPatternView) rootView.findViewById(R.id.lock_password)).setOnLockListener(new LockPatternView.OnLockListener() {
                        @Override
                        public void onPatternComplete(String pattern) {
                            // A match either launches the notice target, when page 0 was reached
                            // from a notice tap, or reports the event and closes the screen.
                            if (HashUtils.hashToBase36(pattern).equals(password)) {
                                if (launchAfterUnlock) {
                                    // Selecting page 2 also makes onPageSelected clear
                                    // launchAfterUnlock, so the next match closes the screen
                                    // normally.
                                    viewPager.setCurrentItem(noticePageIndex);
                                    PackageManager pm = appContext.getPackageManager();
                                    try {
                                        // The ACTION_DIAL marker opens the dialer instead of a
                                        // package. After a successful launch the lock screen stays
                                        // open behind it.
                                        if (selectedPackage.equals(Intent.ACTION_DIAL)) {
                                            Intent systemDial = new Intent(Intent.ACTION_DIAL);
                                            startActivity(systemDial);
                                        } else {
                                            Intent intent = pm.getLaunchIntentForPackage(selectedPackage);
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        // If launching throws, the error is printed and the lock
                                        // screen closes.
                                        e.printStackTrace();
                                        finish();
                                    }
                                } else {
                                    EventReporter.reportSimpleEvent("lock_password_unlock");
                                    finish();
                                }
                            } else {
                                // Only the tip changes, and the pattern view stays ready for
                                // another try.
                                tips.setText(R.string.error_password_input_again);
                            }
                        }
                    });
                } else {
                    // Without a password the page is invisible but can still be swiped to, and
                    // onPageSelected closes the screen when it is reached.
                    rootView.setVisibility(View.INVISIBLE);
                }
            }

            if (position == mainPageIndex) {
                View rootView = this.pages.get(mainPageIndex);
                // The banner and battery views are looked up on the activity rather than on
                // rootView; this finds them because the page was just attached.
                adBanner = (AdLockScreenBanner) findViewById(R.id.ad_banner);
                if (firstAdPending) {
                    adBanner.loadAd();
                    firstAdPending = false;
                }

                batteryView = (BatteryView) findViewById(R.id.lockscreen_battery);
                batteryText = (TextView) findViewById(R.id.lockscreen_battery_text);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
                // state as soon as it registers and fills in the battery text at once.
                registerBatteryReceiver();

                // The countdown layout shows the water view and the age text and does not start
                // the clock loop.
                if (screenType.equals("screen_lock_death")) {
                    waterView = (WaterView) rootView.findViewById(R.id.death_water);
                    ageText = (TextView) rootView.findViewById(R.id.death_user_age);
                    int deathAge = PrefsUtils.getInt(appContext, "death_day", 0);
                    if (deathAge > 0) {
                        ageText.setText(UserProfile.getInstance().daysUntilBirthday(deathAge));
                    }
                } else {
                    startTimeRefresh();
                }

                // The weekday and date are set only when the page is created; the timer refreshes
                // only the time.
                weekText = (TextView) rootView.findViewById(R.id.lockscreen_week);
                weekText.setText(timeHelper.getWeekdayName(appContext));
                dateText = (TextView) rootView.findViewById(R.id.lockscreen_date);
                dateText.setText(timeHelper.getMonthDay(appContext));
                timeText = (TextView) rootView.findViewById(R.id.lockscreen_time);
                timeText.setText(timeHelper.getTimeString());
                notifyCountView = (TextView) rootView.findViewById(R.id.lockscreen_dot);
                disableText = (TextView) rootView.findViewById(R.id.lockscreen_disable);
                settingText = (TextView) rootView.findViewById(R.id.lockscreen_setting);
                filterNotices();
                // With access on and no notices, the badge is hidden. With notices, it shows the
                // count: three notices with one from an ignored package show "2". With access off
                // and nothing to show, the badge keeps its layout visibility.
                if (notificationEnabled) {
                    if (filteredNotices.size() <= 0)
                        notifyCountView.setVisibility(View.GONE);
                }
                if (filteredNotices.size() > 0) {
                    notifyCountView.setVisibility(View.VISIBLE);
                    notifyCountView.setText("" + filteredNotices.size());
                }
                promptLayout = (FrameLayout) rootView.findViewById(R.id.lockscreen_prompt);
                promptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportSimpleEvent("lock_click_notice_tips");
                        viewPager.setCurrentItem(noticePageIndex);
                    }
                });

                slidingLayout = (SlidingFrameLayout) rootView.findViewById(R.id.lockscreen_SlidingFrameLayout);
                slidingLayout.setOnSlidingListening(new SlidingFrameLayout.SlidingListener() {
                    @Override
                    public void onSlideComplete(int code) {
                        // Code 1 opens the dialer for request 3, and onActivityResult then scrolls
                        // the slider back.
                        if (code == 1) {
                            EventReporter.reportSimpleEvent("lock_open_phone");
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            startActivityForResult(callIntent, 3);
                        }
                        // Any code, including 1 right after the dialer starts, closes the screen
                        // when there is no password. With a password, the slider alone never
                        // unlocks.
                        if (!hasPassword) {
                            EventReporter.reportSimpleEvent("lock_slide_unlock");
                            finish();
                            overridePendingTransition(R.anim.anim_lockscreen_in, R.anim.anim_lockscreen_out);
                        }
                    }
                });

                // Toggles the settings entry. Tapping that entry opens SettingLockActivity for
                // request 0 and hides the entry again; a result code of 1 from it closes the
                // screen.
                disableText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PagePagerAdapter.this.settingText.getVisibility() == View.VISIBLE) {
                            PagePagerAdapter.this.settingText.setVisibility(View.GONE);
                        } else {
                            PagePagerAdapter.this.settingText.setVisibility(View.VISIBLE);
                        }
                    }
                });

                settingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportSimpleEvent("lock_click_setting");
                        startActivityForResult(new Intent(appContext, SettingLockActivity.class), 0);
                        PagePagerAdapter.this.settingText.setVisibility(View.GONE);
                    }
                });

                // The ticker view is assigned before loadWishes so that onPostExecute has a view
                // to fill.
                wishText = (AutoScrollTextView) rootView.findViewById(R.id.lockscreen_wish);
                loadWishes();
            }

            if (position == noticePageIndex) {
                View rootView = this.pages.get(noticePageIndex);

                backText = (TextView) rootView.findViewById(R.id.lockscreen_back);
                backText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(mainPageIndex);
                    }
                });

                accessSwitch = (Switch) rootView.findViewById(R.id.lockscreen_switch);
                // Once access is on, the switch is hidden. Otherwise tapping it opens a settings
                // screen for request 2.
                if (notificationEnabled)
                    accessSwitch.setVisibility(View.GONE);

                // Context.getDrawable(int) exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    accessSwitch.setTrackDrawable(getDrawable(R.drawable.shape_switch_bg));
                }

                accessSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportSimpleEvent("lock_switch_notice");
                        // The notification listener settings screen is used from API 18, and the
                        // accessibility settings before that. PromptWindow is shown right after
                        // the settings screen is started.
                        if (Build.VERSION.SDK_INT >= 18) {
                            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 2);
                        } else {
                            startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 2);
                        }
                        PromptWindow.show(appContext);
                    }
                });

                noticeList = (ListView) rootView.findViewById(R.id.lockscreen_list);
                // Each time this page is created, a new adapter is built on the shared
                // filteredNotices object, and noticeAdapter points to the newest one.
                noticeAdapter = new NotificationAdapter(filteredNotices, appContext);
                noticeList.setAdapter(noticeAdapter);
                noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //监听listView的点击时间
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EventReporter.reportSimpleEvent("lock_open_a_notice");
                        PackageManager pm = appContext.getPackageManager();
                        // The position indexes filteredNotices, which is the same list the adapter
                        // shows.
                        selectedPackage = filteredNotices.get(position).packageName;
                        Log.e("打开应用包名->", selectedPackage);
                        try {
                            String title = filteredNotices.get(position).title;
                            String noticeText;
                            if (filteredNotices.get(position).text != null) {
                                // All whitespace is removed before the phone-number test, so "555
                                // 0100" is tested as "5550100".
                                noticeText = filteredNotices.get(position).text.replaceAll("\\s*", "");
                            } else {
                                noticeText = "";
                            }

                            // With a password, the target is recorded and the pager moves to page
                            // 0; the pattern listener launches it after a match. The fixed
                            // missed-call title or a phone-number text turns the target into the
                            // dialer marker.
                            if (hasPassword) {
                                if (title.equals("未接电话") || AppUtils.isValidPhoneNumber(noticeText)) {
                                    selectedPackage = Intent.ACTION_DIAL;
                                }
                                launchAfterUnlock = true;
                                viewPager.setCurrentItem(0);
                            } else {
                                // Without a password, the target launches at once and the lock
                                // screen stays open behind it.
                                if (title.equals("未接电话") || AppUtils.isValidPhoneNumber(noticeText)) {
                                    Intent systemDial = new Intent(Intent.ACTION_DIAL);
                                    startActivity(systemDial);
                                } else {
                                    Intent intent = pm.getLaunchIntentForPackage(selectedPackage);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, such as a null title, is printed and logged, and the
                            // screen stays as it is.
                            e.printStackTrace();
                            Log.e("zzz", e.getMessage());
                        }
                    }
                });

                filterIcon = (ImageView) rootView.findViewById(R.id.lockscreen_dialog);
                filterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventReporter.reportSimpleEvent("lock_click_notice_filter");
                        progressDialog = new ProgressDialog(appContext);
                        // The first click loads the apps on a new thread behind a progress dialog,
                        // and later clicks reuse the list. Both paths end in uiHandler opening the
                        // picker.
                        if (installedApps.size() <= 0) {
                            progressDialog.setMessage(appContext.getString(R.string.loading_data));
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    loadInstalledApps();
                                    uiHandler.sendEmptyMessage(0);
                                }
                            }).start();
                        } else {
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                });
            }
            return this.pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View paramView, Object paramObject) {
            return paramView == paramObject;
        }
    }

    /**
     * Handles the "NLServiceReceiver" broadcast by refreshing the list and the badge, the same way
     * the picker's confirm button does. A null intent is ignored.
     */
    class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                filterNotices();
                noticeAdapter.updateNotifications(filteredNotices);
                if (filteredNotices.size() > 0) {
                    notifyCountView.setVisibility(View.VISIBLE);
                    notifyCountView.setText("" + filteredNotices.size());
                } else {
                    notifyCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void maybeRegisterNotifyReceiver() {
        // Registers only when no receiver exists yet and access was on at setup.
        if (notifyReceiver == null && notificationEnabled)
            registerNotifyReceiver();
    }

    private void registerNotifyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("NLServiceReceiver");
        notifyReceiver = new NotifyReceiver();
        registerReceiver(notifyReceiver, filter);
    }

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, filter);
        }
    }

    /**
     * A ringing or active call closes the screen only when no password is set; with one, the lock
     * stays up during the call. Other states are ignored.
     */
    public class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (!hasPassword) {
                        finish();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (!hasPassword) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            // Integer percentage: level 45 of scale 50 gives 90. Missing extras default to 0 of
            // 100, giving 0%.
            int current = level * 100 / scale;
            batteryText.setText(current + "%");
            // While charging, the view gets -1 instead of the level, but the text still shows the
            // percentage.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryView.setPower(-1);
            } else {
                batteryView.setPower(current);
            }
        }
    }

    /**
     * Rebuilds filteredNotices in place rather than replacing it, because noticeAdapter was built on
     * this same list object. The source lists are the application's own list objects, so notices
     * or ignored packages added there show up on the next call.
     */
    private void filterNotices() {
        filteredNotices.clear();
        for (AppUsage notice : allNotices) {
            // Notices keep their order, and a notice is dropped only when its exact package name
            // is in the ignored list.
            if (!ignoredPackages.contains(notice.packageName)) {
                filteredNotices.add(notice);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Page 0 holds the pattern lock. With no password set, reaching it counts as an unlock, and
     * the 500 ms delay lets the swipe settle before the activity closes. Paging away from it clears
     * launchAfterUnlock.
     */
    @Override
    public void onPageSelected(int position) {
        if (!hasPassword && position == 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.anim_lockscreen_in, R.anim.anim_lockscreen_out);
                }
            }, 500);
        } else if (position != 0) {
            launchAfterUnlock = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Request code 2 comes back from the notification access settings, 3 from the dialer opened by
     * the slider. A result code of 1 closes the lock screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Access now granted hides the switch, hides the badge if nothing is listed, and
            // starts listening for notices. Otherwise the switch is unchecked again, since the tap
            // toggled it.
            if (NotificationState.getInstance().isEnabled()) {
                accessSwitch.setVisibility(View.GONE);
                if (filteredNotices.size() <= 0)
                    notifyCountView.setVisibility(View.GONE);
                registerNotifyReceiver();
            } else {
                accessSwitch.setChecked(false);
            }
        }

        if (requestCode == 3) {
            // Returns the slider after the dialer that it opened comes back.
            slidingLayout.scrollBack();
        }
        // A result code of 1 closes the screen whatever the request was, for example when
        // SettingLockActivity returns it.
        if (resultCode == 1) {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because setupPager and the adapter use it.
        appContext = this;

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // The call listener is registered before any UI is built, so calls close a password-free
        // screen from the start.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Together with FLAG_SHOW_WHEN_LOCKED, this lets the window appear over the system lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.screen_main);
        lockScreenShowing = true;
        // Needed by onResume, which follows onCreate.
        configStore = ACache.getInstance(appContext);
        setupPager();
    }

    @Override
    protected void onDestroy() {
        lockScreenShowing = false;
        unregisterReceiver(batteryReceiver);
        if (notifyReceiver != null)
            unregisterReceiver(notifyReceiver);
        // The clock task, the call listener and a wish load still running end with the screen.
        uiHandler.removeCallbacksAndMessages(null);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        if (null != wishLoadTask)
            wishLoadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed, so these keys cannot close the lock screen; all other keys
        // go to the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("screenLock", "onNewIntent");
        // When a new intent reaches this running instance, the ad, the water level and the wish
        // switch are refreshed.
        adBanner.loadAd();
        refreshWater();
        // "close" hides the ticker. Any other value leaves it as it is and does not show it again.
        if (configStore.getAsString("screen_wish_switch").equals("close") && null != wishText) {
            wishText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the pager has not laid out yet, so waterView and
        // wishText are still null and both steps do nothing.
        refreshWater();
        if (configStore.getAsString("screen_wish_switch").equals("close") && null != wishText) {
            wishText.setVisibility(View.GONE);
        }
    }
}

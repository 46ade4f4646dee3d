/*
 * Runs LiveActivity, the clock screen, under Robolectric. It checks the live face and the server's
 * daily sentence, the birthday picker, the death face with its counters, dots and ad, and the
 * drawer's lock switch, share and links. It also checks that message dots follow broadcasts, that
 * closing the screen stops its animations, and the store version check. Frames are paused before
 * each test, so animations move only when a test advances the main looper with frames or drawOver.
 * The last test serves its own store page from a local HttpServer.
 */
package com.belteza.timelock.business.screenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.business.screenlock.view.FlipLayout;
import com.belteza.timelock.business.screenlock.wheelview.WheelView;
import com.belteza.timelock.business.settings.activity.FeedBackActivity;
import com.belteza.timelock.business.settings.activity.SettingActivity;
import com.belteza.timelock.business.topic.activity.TopicListActivity;
import com.belteza.timelock.business.wish.activity.WishRiverFragment;
import com.belteza.timelock.share.sdk.FaceBookActivity;
import com.belteza.timelock.util.AppUtils;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @BeforeClass
    public static void serverUp() {
        AppTestSupport.server();
    }

    @Before
    public void pauseFrames() {
        // the faces animate without end: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A null birthday keeps the new application's state, with none stored. A null intent leaves
     * Robolectric's default. setup takes the activity through create, start and resume until it is
     * visible.
     */
    private static LiveActivity open(String birthday, Intent intent) {
        if (birthday != null) {
            UserProfile.getInstance().setBirthday(birthday);
        }
        return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
    }

    private static void frames(long millis) {
        // Moves the main looper's clock on and runs what falls due, including the paused frame
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the screen now and after the given time, which moves its view animations on. */
    private static void drawOver(Activity a, long millis) {
        // Robolectric's window draws nothing: the test draws, at the clock's time
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view, which setup has already laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // The first pass starts the view animations at the current time; after the clock moves on,
        // the second pass draws them at the later time, and a last 20 ms frame follows.
        for (int i = 0; i < 2; i++) {
            // Views work out animation progress from AttachInfo's drawing time, so it is set to
            // the looper clock before each draw.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
            frames(i == 0 ? millis : 20);
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The screen the activity started last (and forgets it). */
    private static String next(Activity a) {
        // getNextStartedActivity removes the intent, so the next call sees the following start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A small drag on a wheel: it stays on its item and its listeners run. */
    private static void nudge(View wheel) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, 100 + 2 * i, 0));
        }
    }

    @Test
    public void liveFaceShowsDateAgeAndTheServersSentenceWhichOpensTheArticle() {
        LiveActivity live = open("1990-05-17", null);
        Calendar now = Calendar.getInstance();
        // The day of the month, with no leading zero.
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), text(live, R.id.live_day));
        // weeks_x is indexed by DAY_OF_WEEK minus one, so Sunday (1) is index 0.
        assertEquals(live.getResources().getStringArray(R.array.weeks_x)[now.get(Calendar.DAY_OF_WEEK) - 1],
                text(live, R.id.live_week));
        // With a birthday stored the age shows and the prompt to set one is hidden.
        assertEquals(View.VISIBLE, shown(live, R.id.age_info));
        assertEquals(View.GONE, shown(live, R.id.age_setting));
        // The sentence arrives in the background and is stored under live_sentence, so the test
        // waits for it.
        AppTestSupport.waitFor(() -> PrefsUtils.getString(live, "live_sentence") != null);
        // The face shows the stored sentence with " >>" added.
        assertEquals(PrefsUtils.getString(live, "live_sentence") + " >>", text(live, R.id.live_sentence));

        click(live, R.id.live_sentence);
        Intent open = shadowOf(live).getNextStartedActivity();
        String content = PrefsUtils.getString(live, "live_content");
        // The click passes the stored live_content to the article screen.
        assertEquals(content, open.getStringExtra("content"));
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        // The article renders the content as HTML, so its plain text is compared.
        assertEquals(Html.fromHtml(content).toString(), text(article, R.id.article_content));
        // The article's ad view fills in later, so the test waits for its text.
        AppTestSupport.waitFor(() -> "Wish Time".equals(text(article, R.id.ad_text)));
        click(article, R.id.article_back);
        assertTrue(article.isFinishing());
    }

    @Test
    public void birthdayPickerStoresTheBirthdayShowsTheAgeAndRegistersTheUser() {
        LiveActivity live = open(null, null);
        // With no birthday stored the prompt to set one is shown.
        assertEquals(View.VISIBLE, shown(live, R.id.age_setting));
        click(live, R.id.set_birth_day);
        assertEquals(View.VISIBLE, shown(live, R.id.birthday_set_view));
        WheelView year = live.findViewById(R.id.year);
        // Index 35 is 1985; month and day stay at their first items.
        year.setCurrentItem(1985 - 1950);
        // The nudge runs the wheel's listeners, so the picker takes the new year.
        nudge(year);
        click(live, R.id.date_yes);
        // The untouched month and day give 01-01.
        assertEquals("1985-01-01", PrefsUtils.getString(live, "birthday_key"));
        assertEquals(View.GONE, shown(live, R.id.birthday_set_view));
        assertEquals(View.VISIBLE, shown(live, R.id.age_info));
        // Confirming also registers the user with the new birthday.
        AppTestSupport.waitFor(() -> AppTestSupport.server().received("/rest/user/saveUser").stream()
                .anyMatch(u -> "1985-01-01".equals(u.optString("brithday"))));
    }

    @Test
    public void birthdayPickerFitsTheDayToTheMonthAndReopensAtItsDefaults() {
        LiveActivity live = open(null, null);
        click(live, R.id.set_birth_day);
        WheelView day = live.findViewById(R.id.day);
        // Day index 30 is the 31st; the picker's default year, 1996, is a leap year, so February
        // cuts it to 29.
        day.setCurrentItem(30);
        nudge(day);
        WheelView month = live.findViewById(R.id.month);
        month.setCurrentItem(1);
        nudge(month);
        click(live, R.id.date_yes);
        assertEquals("1996-02-29", PrefsUtils.getString(live, "birthday_key"));

        // a scroll dropped by Cancel is not what the next confirm stores
        click(live, R.id.setBirthday);
        // The month wheel is looked up again after the picker reopens.
        month = live.findViewById(R.id.month);
        // Index 4 is May.
        month.setCurrentItem(4);
        nudge(month);
        click(live, R.id.date_cancel);
        click(live, R.id.setBirthday);
        click(live, R.id.date_yes);
        // The reopened picker confirms its defaults, not the dropped May or the stored 1996-02-29.
        assertEquals("1996-01-01", PrefsUtils.getString(live, "birthday_key"));
    }

    @Test
    public void closedLiveScreenStopsItsClockAndItsDots() {
        UserProfile.getInstance().setBirthday("1990-05-17");
        // The controller is kept so the test can drive pause, stop and destroy.
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity live = screen.get();
        ViewGroup dots = live.findViewById(R.id.death_move_point);
        // The dots' parent's first child holds the dot positions in its dotPos1 field.
        View points = ((ViewGroup) dots.getParent()).getChildAt(0);
        frames(20);
        // goto_death flips to the death face, whose dots start to move.
        click(live, R.id.goto_death);
        drawOver(live, 400);
        View hand = live.findViewById(R.id.live_second_hand);
        screen.pause().stop().destroy();
        // A value the running clock would overwrite: it stays only if the hand has stopped.
        hand.setRotation(-1);
        // the dots' runs under way (at most 4 s) end, and no new ones start
        for (int i = 0; i < 300; i++) {
            // 300 frames of 20 ms make 6 s, longer than the 4 s a run can last.
            frames(20);
        }
        // Taken after the runs have ended, then compared 1 s later: an unchanged offset and the
        // same dotPos1 object show nothing new was scheduled.
        float y = dots.getChildAt(0).getTranslationY();
        Object point = ReflectionHelpers.getField(points, "dotPos1");
        frames(1000);
        frames(20);
        assertEquals(-1f, hand.getRotation(), 0f);
        assertEquals(y, dots.getChildAt(0).getTranslationY(), 0f);
        assertSame(point, ReflectionHelpers.getField(points, "dotPos1"));
    }

    @Test
    public void deathFaceStoresTheDeathAgeCountsDownAndSlidesTheAdUpAndAway() {
        LiveActivity live = open("1991-03-08", null);
        // Child 0 is the live face and child 1 the death face.
        FlipLayout flip = live.findViewById(R.id.flipLayout);
        frames(20);
        click(live, R.id.goto_death);
        // 400 ms of drawing lets the flip finish.
        drawOver(live, 400);
        assertEquals(View.GONE, flip.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, flip.getChildAt(1).getVisibility());
        // With no death age stored the death face asks for one.
        assertEquals(View.VISIBLE, shown(live, R.id.death_setting_ll));

        click(live, R.id.death_setting);
        assertEquals(View.VISIBLE, shown(live, R.id.death_date_ll));
        click(live, R.id.death_date_ok);
        // Confirming the untouched picker stores its default age, 99.
        assertEquals(99, PrefsUtils.getInt(live, "death_day", 0));
        assertEquals(View.GONE, shown(live, R.id.death_date_ll));
        assertEquals(View.VISIBLE, shown(live, R.id.death_main_ll));
        assertEquals("99", text(live, R.id.death_water_age));
        // The user age line shows daysUntilBirthday for the stored age.
        assertEquals(UserProfile.getInstance().daysUntilBirthday(99), text(live, R.id.death_user_age));
        // Each counter shows a whole number in its sentence.
        assertTrue(text(live, R.id.death_day_text).matches("\\d+ meals left"));
        assertTrue(text(live, R.id.death_month_text).matches("\\d+ times making love"));
        assertTrue(text(live, R.id.death_week_text).matches("\\d+ weekends left"));
        assertTrue(text(live, R.id.death_hour_text).matches("\\d+ summer holidays left"));

        View ad = live.findViewById(R.id.death_ad);
        ViewGroup dots = live.findViewById(R.id.death_move_point);
        int before = dots.getChildCount();
        // Tapping a counter shows the ad.
        click(live, R.id.death_week_text);
        assertEquals(View.VISIBLE, ad.getVisibility());
        drawOver(live, 400);
        assertEquals("Wish Time", text(live, R.id.ad_text));
        // After 400 ms of drawing the ad has its text and ten more dots have been added.
        assertEquals(before + 10, dots.getChildCount());
        click(live, R.id.ad_clock_close);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void drawerSwitchesTheLockSharesLinksAndOpensTheOtherScreens() {
        LiveActivity live = open("1992-07-01", null);
        // live_menu opens the drawer.
        click(live, R.id.live_menu);
        assertEquals(View.VISIBLE, shown(live, R.id.live_left_menu));
        // the lock is off: its prompt switches it on with the face shown
        click(live, R.id.not_set_screen);
        // The switch turns on and the live face becomes the lock screen, confirmed by a toast.
        assertEquals("open", ACache.getInstance(live).getAsString("screen_switch"));
        assertEquals("screen_lock_live", PrefsUtils.getString(live, "screen_set_key"));
        assertEquals(live.getString(R.string.live_start_lock), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(live, R.id.live_left_menu));
        click(live, R.id.goto_death);
        // On the death face, with the live face on the lock, the lock_death button is offered;
        // tapping it switches the lock face and hides the button.
        assertEquals(View.VISIBLE, shown(live, R.id.lock_death));
        click(live, R.id.lock_death);
        assertEquals("screen_lock_death", PrefsUtils.getString(live, "screen_set_key"));
        assertEquals(View.GONE, shown(live, R.id.lock_death));

        click(live, R.id.slide_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // cutscreen_button closes the dialog and starts FaceBookActivity with the share.
        share.findViewById(R.id.cutscreen_button).performClick();
        assertFalse(share.isShowing());
        Intent shareIntent = shadowOf(live).getNextStartedActivity();
        assertEquals(FaceBookActivity.class.getName(), shareIntent.getComponent().getClassName());
        Activity facebook = Robolectric.buildActivity(FaceBookActivity.class, shareIntent).setup().get();
        // The share ends in failure here: the test waits for the activity to finish, then checks
        // the failure toast.
        AppTestSupport.waitFor(facebook::isFinishing);
        assertEquals(live.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());

        click(live, R.id.goto_google);
        // The store link opens as the intent's data.
        assertEquals(AppUtils.getMarketUrl(live), shadowOf(live).getNextStartedActivity().getDataString());
        click(live, R.id.goto_facebook);
        assertTrue(shadowOf(live).getNextStartedActivity().getDataString().contains("facebook.com"));
        click(live, R.id.lock_setting);
        assertEquals(SettingActivity.class.getName(), next(live));
        click(live, R.id.feedback_btn);
        assertEquals(FeedBackActivity.class.getName(), next(live));
        click(live, R.id.wish_river);
        // The river button also records its click in preferences.
        assertEquals(WishRiverFragment.class.getName(), next(live));
        assertTrue(PrefsUtils.getBoolean(live, "is_wish_well_click", false));
        click(live, R.id.wish_list);
        assertEquals(TopicListActivity.class.getName(), next(live));

        // Back twice within 2 s exits
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first Back only shows the exit toast.
        assertEquals(live.getString(R.string.tips_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
    }

    @Test
    public void messageDotsFollowLaunchIntentsAndBroadcasts() {
        // A launch intent with type "2" and an id marks the river.
        Intent reply = new Intent().putExtra("type", "2").putExtra("id", "r-17");
        LiveActivity live = open("1993-01-02", reply);
        TextView river = live.findViewById(R.id.wish_river);
        // Index 2 of the compound drawables is the right-hand one, the mark.
        assertNotNull(river.getCompoundDrawables()[2]);
        live.sendBroadcast(new Intent("com.timecycle.screen.message").putExtra("type", "1"));
        live.sendBroadcast(new Intent("com.timecycle.screen.clear.support"));
        // Robolectric delivers the broadcasts on the main looper, so a frame runs them.
        frames(20);
        // After the other message and the clear.support broadcast the river is still marked, since
        // reply r-17 is still pending.
        assertNotNull(river.getCompoundDrawables()[2]);
        live.sendBroadcast(new Intent("com.timecycle.screen.remove.replay").putExtra("replayid", "r-17"));
        frames(20);
        // Removing reply r-17 clears the last mark.
        assertNull(river.getCompoundDrawables()[2]);
        // a message without a type still marks the river
        live.sendBroadcast(new Intent("com.timecycle.screen.message"));
        frames(20);
        assertNotNull(river.getCompoundDrawables()[2]);
    }

    @Test
    public void aNewerStoreVersionOpensTheUpdateDialogWhoseButtonOpensTheStore() throws Exception {
        // Port 0 takes a free port; the handler at "/" answers every path with the same page.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", ex -> {
            // The version sits in the softwareVersion element with spaces around it.
            byte[] page = "<div>\n<div itemprop=\"softwareVersion\"> 1.2.0 </div>\n</div>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        store.start();
        String url = "http://127.0.0.1:" + store.getAddress().getPort() + "/store/apps";
        try {
            LiveActivity live = open("1994-02-03", null);
            // the page's version against the installed one, compared as text
            assertFalse(live.new VersionCheckTask(live, "1.2.0").doInBackground(url));
            assertFalse(live.new VersionCheckTask(live, "1.3").doInBackground(url));
            // "1.0" is older, so the task runs in the background and its result shows the Update
            // dialog, which waitFor waits for while running the looper.
            live.new VersionCheckTask(live, "1.0").execute(url);
            AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update", shadowOf(update).getTitle().toString());
            // The positive button opens the store link.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            frames(20);
            assertEquals(AppUtils.getMarketUrl(live), shadowOf(live).getNextStartedActivity().getDataString());
        } finally {
            // Stopped with no delay, in finally, so the port is freed even when an assertion
            // fails.
            store.stop(0);
        }
    }
}

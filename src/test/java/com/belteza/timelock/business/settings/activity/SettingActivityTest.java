/*
 * Robolectric tests of SettingActivity. The first test walks the rows that open other screens and
 * feeds results back through the shadow activity. It checks the password label for result codes 2
 * and 3 (the codes PassWordActivity sets), the notification-listener settings intent, the privacy
 * screen, and the notice-app grid after the notice table has been refilled. The second test checks
 * where the lock-face choice and the two switches are stored: the face goes to the default prefs
 * under screen_set_key, and the switches go to ACache as "open" or "close" strings. It also checks
 * that the bottom ad view becomes visible.
 */
package com.belteza.timelock.business.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.ad.view.AdSettingBottom;
import com.belteza.timelock.business.screenlock.model.AppInfo;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void rowsOpenTheirScreensAndShowWhatTheyChanged() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        TextView passwordLabel = (TextView) activity.findViewById(R.id.setting_password_label);

        activity.findViewById(R.id.setting_password).performClick();
        ShadowActivity.IntentForResult password = shadow.getNextStartedActivityForResult();
        assertEquals(PassWordActivity.class.getName(), password.intent.getComponent().getClassName());
        // The password screen is started for result with request code 1. The results below are
        // delivered for that same intent.
        assertEquals(1, password.requestCode);
        // Result 2 is what PassWordActivity returns after a pattern is set, so the label changes
        // to set_password_next.
        shadow.receiveResult(password.intent, 2, null);
        assertEquals(activity.getString(R.string.set_password_next), passwordLabel.getText().toString());
        // Result 3 follows a pattern being removed, so the label returns to no_password.
        shadow.receiveResult(password.intent, 3, null);
        assertEquals(activity.getString(R.string.no_password), passwordLabel.getText().toString());

        activity.findViewById(R.id.setting_notice_switch).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadow.getNextStartedActivity().getAction());

        activity.findViewById(R.id.setting_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // An app chosen on the notice-app screen shows in the grid when the screen returns.
        activity.findViewById(R.id.setting_notice_app).performClick();
        ShadowActivity.IntentForResult notice = shadow.getNextStartedActivityForResult();
        assertEquals(NoticeAppActivity.class.getName(), notice.intent.getComponent().getClassName());
        Drawable icon = new ColorDrawable(Color.RED);
        // The icon and the notice rows are prepared before the result arrives, because returning
        // from the notice-app screen is what makes the grid reload.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), icon);
        TimelockDao dao = new TimelockDao(activity);
        // Clearing the table first leaves exactly one notice row: this app's package.
        dao.getDatabase().execSQL("delete from notice");
        dao.getDatabase().execSQL("insert into notice(packageName) values(?)", new String[]{activity.getPackageName()});
        shadow.receiveResult(notice.intent, 0, null);
        final GridView grid = (GridView) activity.findViewById(R.id.setting_app_grid);
        // The grid is filled later, so the test waits until it is both visible and has an adapter.
        AppTestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        AppInfo shown = (AppInfo) grid.getAdapter().getItem(0);
        // The shown AppInfo's packageName field holds the app's label (the app_name string), not
        // the package id.
        assertEquals(activity.getString(R.string.app_name), shown.packageName);
        // The icon is the same instance that was registered with the shadow package manager.
        assertEquals(icon, shown.icon);
    }

    @Test
    public void faceAndSwitchesAreStored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ACache cache = ACache.getInstance(activity);
        CompoundButton lockSwitch = (CompoundButton) activity.findViewById(R.id.setting_close_lock);
        CompoundButton wishSwitch = (CompoundButton) activity.findViewById(R.id.setting_wish_switch);

        // Tapping the death frame checks its box, unchecks the live one and stores
        // screen_lock_death.
        activity.findViewById(R.id.setting_death_fl).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.setting_death)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.setting_live)).isChecked());
        assertEquals("screen_lock_death", PrefsUtils.getString(activity, "screen_set_key"));

        // Turning the lock on keeps the death face.
        assertFalse(lockSwitch.isChecked());
        // Each tap on the lock switch flips screen_switch between "open" and "close", and the
        // chosen face stays as it was.
        lockSwitch.performClick();
        assertEquals("open", cache.getAsString("screen_switch"));
        assertEquals("screen_lock_death", PrefsUtils.getString(activity, "screen_set_key"));
        lockSwitch.performClick();
        assertEquals("close", cache.getAsString("screen_switch"));

        activity.findViewById(R.id.setting_live_fl).performClick();
        assertEquals("screen_lock_live", PrefsUtils.getString(activity, "screen_set_key"));

        // The wish switch starts checked, so one tap stores "close" for screen_wish_switch.
        assertTrue(wishSwitch.isChecked());
        wishSwitch.performClick();
        assertEquals("close", cache.getAsString("screen_wish_switch"));

        // The ad sits at the bottom and shows once loaded.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final View ad = root.getChildAt(root.getChildCount() - 1);
        assertTrue(ad instanceof AdSettingBottom);
        AppTestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);
    }
}

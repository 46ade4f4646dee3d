/*
 * Robolectric test of the notice-app picker. It registers fake launcher apps with the shadow
 * package manager, builds NoticeAppActivity, and reads the letter headers it lays out, checking
 * that names are grouped by first letter with # last. It then taps an app's grid cell twice and
 * checks that the app is added to and then removed from both MainApplication's noticePackages set
 * and the notice table, which rowsFor counts with a raw query.
 */
package com.belteza.timelock.business.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.wishtime.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeAppActivityTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /**
     * Makes the given label and package appear in package-manager queries for MAIN/LAUNCHER
     * intents. The label is set through nonLocalizedLabel, so no resources are needed.
     */
    private static void addLauncherApp(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Counts the notice rows for one package and closes the cursor before returning.
     */
    private static int rowsFor(String packageName) {
        Cursor cursor = new TimelockDao(RuntimeEnvironment.getApplication()).getDatabase()
                .rawQuery("select * from notice where packageName=?", new String[]{packageName});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void appsAreGroupedByLetterAndATapTogglesOne() {
        // Gives the alpha app a package name that differs on every run. It is the only app tapped.
        String alpha = "com.example.alpha" + System.nanoTime();
        // Expected grouping: "alpha" falls under A despite its lower case, "中文" joins Zeta under
        // Z, and "1Up" goes to # because it starts with a digit.
        addLauncherApp("Zeta", "com.example.zeta");
        addLauncherApp("alpha", alpha);
        addLauncherApp("中文", "com.example.zhongwen");
        addLauncherApp("1Up", "com.example.oneup");
        NoticeAppActivity activity = Robolectric.buildActivity(NoticeAppActivity.class).setup().get();

        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.notice_app_groups);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < groups.getChildCount(); i++) {
            letters.append(((TextView) groups.getChildAt(i).findViewById(R.id.notice_group_letter)).getText());
        }
        // W is this app itself.
        assertEquals("AWZ#", letters.toString());
        // Index 2 is the Z group, which holds two apps: Zeta and 中文.
        assertEquals(2, ((GridView) groups.getChildAt(2).findViewById(R.id.notice_group_grid)).getAdapter().getCount());

        final GridView grid = (GridView) groups.getChildAt(0).findViewById(R.id.notice_group_grid);
        // The A grid holds only alpha. The test waits for its single cell to be laid out before
        // clicking it.
        AppTestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertTrue(MainApplication.getInstance().noticePackages.contains(alpha));
        assertEquals(1, rowsFor(alpha));
        // A second tap on the same cell undoes the first, clearing both the in-memory set and the
        // stored row.
        grid.getChildAt(0).performClick();
        assertFalse(MainApplication.getInstance().noticePackages.contains(alpha));
        assertEquals(0, rowsFor(alpha));
    }
}

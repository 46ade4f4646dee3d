package com.belteza.timelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.timelock.activity.SplashActivity;
import com.belteza.timelock.application.MainApplication;
import com.belteza.timelock.base.UserProfile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as its launcher does, under Robolectric, with the stand-in server up: the
 * splash screen, then the screens it opens, printing the screen reached and what it shows.
 * Run: mvn -q test -Dtest=StartApp (the first start reaches birthday setup; the second, with a
 * birthday stored, the live clock). -Dbirthday=yyyy-MM-dd sets the stored birthday.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {

    @BeforeClass
    public static void serverUp() {
        AppTestSupport.server();
    }

    @Test
    public void a_firstStart() {
        UserProfile.getInstance().setBirthday("");
        start("first start, no birthday stored");
    }

    @Test
    public void b_startWithBirthday() {
        UserProfile.getInstance().setBirthday(System.getProperty("birthday", "1990-05-17"));
        start("start with birthday " + UserProfile.getInstance().getBirthday());
    }

    private static void start(String title) {
        System.out.println("== " + title);
        // frames run only as the clock moves (the clock faces animate without end)
        ShadowChoreographer.setPaused(true);
        // an installed app is signed; the splash reads its signature
        MainApplication app = MainApplication.getInstance();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("00")};
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(screen);
        // past the splash's 2 s, then follow the screens each one opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // let its server calls (e.g. the daily sentence) come back, while its frames run
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            show(screen);
        }
    }

    private static void show(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Shows:  " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks that a screen-off broadcast opens ScreenLockActivity. The first test goes through the
 * receiver that LocalService registers. The second calls the receiver directly, first under each
 * condition that must block the lock screen and then with the phone quiet. The "screen_switch"
 * value in ACache gates every case.
 */
package com.belteza.timelock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.belteza.timelock.AppTestSupport;
import com.belteza.timelock.business.screenlock.activity.ScreenLockActivity;
import com.belteza.timelock.business.screenlock.util.ACache;
import com.belteza.timelock.service.LocalService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** MainApplication starts LocalService, whose registered receiver opens the lock screen. */
    @Test
    public void screenOffOpensLockScreenThroughLocalService() {
        Intent service = shadowOf(app).getNextStartedService();
        // The app may start other services first, so the queue is drained until LocalService
        // appears.
        while (!service.getComponent().getClassName().equals(LocalService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        // create and startCommand (flags 0, start id 1) run the service so it registers its screen
        // receiver.
        Robolectric.buildService(LocalService.class, service).create().startCommand(0, 1);
        ACache.getInstance(app).put("screen_switch", "open");

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Only a screen-off with the switch "open" and no ring, call or music opens it. */
    @Test
    public void lockScreenNeedsSwitchOpenAndQuietPhone() {
        ScreenStateReceiver receiver = new ScreenStateReceiver();
        ACache cache = ACache.getInstance(app);
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);

        // Each call up to the music-active one must start nothing: with no switch value, with the
        // switch "close", on screen-on, during ringtone, in-call and communication modes, and
        // while music plays.
        receiver.onReceive(app, off);
        cache.put("screen_switch", "close");
        receiver.onReceive(app, off);
        cache.put("screen_switch", "open");
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        for (int mode : new int[]{AudioManager.MODE_RINGTONE, AudioManager.MODE_IN_CALL,
                AudioManager.MODE_IN_COMMUNICATION}) {
            audio.setMode(mode);
            receiver.onReceive(app, off);
        }
        audio.setMode(AudioManager.MODE_NORMAL);
        shadowOf(audio).setIsMusicActive(true);
        receiver.onReceive(app, off);
        // A single null check covers every call above, because started activities queue until they
        // are read.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(audio).setIsMusicActive(false);
        // With the switch "open", normal mode and no music, the same screen-off starts the lock
        // screen.
        receiver.onReceive(app, off);
        assertEquals(ScreenLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

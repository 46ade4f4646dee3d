package com.belteza.timelock.application;

import com.belteza.timelock.base.UserProfile;
import com.belteza.timelock.business.screenlock.util.PromptWindow;
import com.belteza.timelock.database.TimelockDao;
import com.belteza.timelock.util.PrefsUtils;
import com.belteza.timelock.util.ReminderScheduler;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric starts this in place of MainApplication (its Test-prefixed name), once per test. The
 * app keeps singletons in statics, which on a phone live as long as its one application; here each
 * test has a new application, so they are cleared before it starts.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            ((Map<?, ?>) field(PrefsUtils.class, "prefsCache").get(null)).clear();
            field(UserProfile.class, "instance").set(null, null);
            field(UserProfile.class, "context").set(null, this);
            field(ReminderScheduler.class, "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TimelockDao.database = null;
        PromptWindow.shown = false;
        super.onCreate();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

/*
 * Wraps the aj given to the constructor; getInstance returns whatever aj.a(context).n() gives, and
 * Event, Param and UserProperty are empty nested classes.
 */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.aj;

/**
 * Holds the aj given at construction; the field never changes afterwards.
 */
public final class FirebaseAnalytics {
    private final aj a;

    public static class Event {
    }

    public static class Param {
    }

    public static class UserProperty {
    }

    public FirebaseAnalytics(aj a) {
        // checkNotNull throws NullPointerException on null, so the field is never null.
        Preconditions.checkNotNull(a);
        this.a = a;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return aj.a(context).n();
    }
}

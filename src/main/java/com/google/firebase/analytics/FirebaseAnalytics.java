package com.google.firebase.a;

import android.content.Context;

import com.google.android.gms.common.internal.d;
import com.google.android.gms.measurement.internal.aj;

/**
 * Holds the aj given at construction; the field never changes afterwards.
 */
public final class a_2 {
    private final aj a;

    public static class a_3 {
    }

    public static class b_2 {
    }

    public static class c {
    }

    public a_2(aj a) {
        d.a(a);
        this.a = a;
    }

    public static a_2 a(Context context) {
        return aj.a(context).n();
    }
}

// Stand-in for the Picasso image loader (obfuscated com.a.a.t): t.a(context) is Picasso.with,
// a(int)/a(String) is load(...), giving a request (x) that loads into an ImageView.
package com.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class t {
    private static t instance;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The latest request for each view, so that a late download never overwrites a newer one. */
    static final Map<ImageView, x> targets = new WeakHashMap<ImageView, x>();

    private t(Context context) {
        this.context = context;
    }

    public static synchronized t a(Context context) {
        // One loader per application (a new one when the application changes, as between tests).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new t(context.getApplicationContext());
        }
        return instance;
    }

    public x a(int resId) {
        return new x(this, resId, null);
    }

    public x a(String url) {
        return new x(this, 0, url);
    }
}

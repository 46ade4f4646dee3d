// Stand-in for Picasso's RequestCreator (obfuscated name in com.a.a): a(int) placeholder,
// a(ak) transformation, a(ImageView) into. A resource is decoded and set at once; a URL is
// downloaded off the main thread and set on the main thread when it arrives; a null URL leaves
// the placeholder.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class x {
    private final t loader;
    private final int resId;
    private final String url;
    private int placeholder;
    private final List<ak> transformations = new ArrayList<ak>();

    x(t loader, int resId, String url) {
        this.loader = loader;
        this.resId = resId;
        this.url = url;
    }

    public x a(int placeholderResId) {
        this.placeholder = placeholderResId;
        return this;
    }

    public x a(ak transformation) {
        transformations.add(transformation);
        return this;
    }

    public void a(final ImageView target) {
        synchronized (t.targets) {
            t.targets.put(target, this);
        }
        if (resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(loader.context.getResources(), resId);
            if (bitmap == null) {
                // Not a bitmap (e.g. an XML drawable): set as it is.
                target.setImageResource(resId);
            } else {
                target.setImageBitmap(transform(bitmap));
            }
            return;
        }
        if (placeholder != 0) {
            target.setImageResource(placeholder);
        }
        if (url == null) {
            return;
        }
        t.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download();
                if (bitmap == null) {
                    return;
                }
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (t.targets) {
                            if (t.targets.get(target) != x.this) {
                                return;
                            }
                        }
                        target.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : transform(bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w("ImageLoader", "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private Bitmap transform(Bitmap bitmap) {
        for (ak transformation : transformations) {
            bitmap = transformation.a(bitmap);
        }
        return bitmap;
    }
}

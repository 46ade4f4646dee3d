// Stand-in for Picasso's Transformation interface (obfuscated name in com.a.a): turns the loaded
// bitmap into the one shown.
package com.a.a;

import android.graphics.Bitmap;

public interface ak {
    /** Returns the transformed bitmap; if it is a new one, the source is recycled. */
    Bitmap a(Bitmap source);
}

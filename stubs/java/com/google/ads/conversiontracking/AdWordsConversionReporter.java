// Stand-in for Google's AdWords conversion tracking (obfuscated
// com.google.ads.conversiontracking.a_2): a(...) is reportWithConversionId and only writes to the
// log; nothing is sent anywhere.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void a(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("ConversionTracking", "conversion " + conversionId + "/" + label + " value " + value
                + (isRepeatable ? " (repeatable)" : ""));
    }
}

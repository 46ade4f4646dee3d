// Stand-in for the support library's AppCompatActivity (obfuscated android.support.v7.a.d), the
// base of several activities: a plain Activity (the code calls only Activity API on it).
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}

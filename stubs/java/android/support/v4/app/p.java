// Stand-in for an obfuscated support-library activity base (android.support.v4.app.p), the
// superclass of TabMainActivity: a plain Activity.
package android.support.v4.app;

import android.app.Activity;

public class p extends Activity {
}

// Stand-in for the support library's AppCompatActivity, the base of several activities: a plain
// Activity (the code calls only Activity API on it).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

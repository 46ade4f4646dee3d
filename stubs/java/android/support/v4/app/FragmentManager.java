// Stand-in for the support library's FragmentManager: keeps
// the fragments shown for one FragmentActivity and resumes/pauses them with it.
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<Fragment>();
    boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Creates the fragment's view if needed, puts it into the container and resumes it if the activity is resumed. */
    void attach(Fragment f, ViewGroup container) {
        f.activity = activity;
        if (!added.contains(f)) {
            added.add(f);
        }
        if (f.view == null) {
            f.view = f.onCreateView(LayoutInflater.from(activity), container, null);
        }
        if (f.view != null && f.view.getParent() == null) {
            container.addView(f.view);
        }
        if (resumed && !f.resumed) {
            f.resumed = true;
            f.onResume();
        }
    }

    /** Pauses the fragment and drops its view; attaching it again creates a new view. */
    void detach(Fragment f, ViewGroup container) {
        if (f.resumed) {
            f.resumed = false;
            f.onPause();
        }
        if (f.view != null) {
            container.removeView(f.view);
            f.view = null;
        }
        added.remove(f);
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<Fragment>(added)) {
            if (f.view != null && !f.resumed) {
                f.resumed = true;
                f.onResume();
            }
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment f : new ArrayList<Fragment>(added)) {
            if (f.resumed) {
                f.resumed = false;
                f.onPause();
            }
        }
    }
}

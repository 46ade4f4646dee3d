// Stand-in for the support library's android.support.v4.widget.DrawerLayout: a FrameLayout whose
// children with layout_gravity left/start (or right/end) are drawers, hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            // Drawers start hidden and later only toggle visibility, with none of the support
            // library's slide animation, scrim or edge swipe.
            child.setVisibility(View.GONE);
        }
    }

    public void openDrawer(int gravity) {
        // A gravity with no matching drawer does nothing here, while the support library throws
        // IllegalArgumentException.
        setDrawerVisibility(gravity, View.VISIBLE);
    }

    public void closeDrawer(int gravity) {
        setDrawerVisibility(gravity, View.GONE);
    }

    private void setDrawerVisibility(int gravity, int visibility) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == wanted) {
                child.setVisibility(visibility);
            }
        }
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int drawerGravity(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)
                || ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == -1) {
            return 0;
        }
        int g = Gravity.getAbsoluteGravity(((FrameLayout.LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return (g == Gravity.LEFT || g == Gravity.RIGHT) ? g : 0;
    }
}

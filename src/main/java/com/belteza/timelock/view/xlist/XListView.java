/*
 * Tracks each touch gesture itself in onTouchEvent, then hands the event to ListView so normal
 * scrolling still works. The header row's height follows half the downward drag, and one
 * threshold, pullDistance, serves both the header and the pull-up count at the end. The refreshing
 * and loading flags keep each callback to one per pull until stopRefresh or stopLoadMore clears
 * them.
 */
package com.belteza.timelock.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.wishtime.R;

/**
 * A ListView that refreshes when pulled down at its top and loads more when pulled up at its end
 * (or when its "load more" footer is tapped). The listener is told once per pull; stopRefresh and
 * stopLoadMore reset the header and footer.
 */
public class XListView extends ListView {

    /**
     * Both callbacks run on the UI thread, from touch or click handling; neither is called again
     * until the matching stop method runs.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;
    private TextView headerText;
    private TextView footerText;
    /**
     * 60 dp in pixels: the header's full open height and the travel needed to refresh or load
     * more.
     */
    private int pullDistance;
    /**
     * Raw Y of the previous event, so each MOVE applies only the travel since the last one.
     */
    private float lastY;
    /**
     * Upward travel gathered at the list's end since the last DOWN.
     */
    private float pullUp;
    private boolean refreshing;
    private boolean loading;
    private boolean pullLoadEnable;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2 this is 120 px.
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerText = addRow(context, true);
        // The header starts closed; this also sets its "pull" label.
        setHeaderHeight(0);
        footerText = addRow(context, false);
        footerText.setText(R.string.xlist_more);
        // The footer stays hidden, and taps on it do nothing, until setPullLoadEnable(true).
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    // The text sits in a wrap_content container, so its height (or GONE) sizes the row.
    private TextView addRow(Context context, boolean header) {
        LinearLayout container = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // Each row's height is pullDistance; setHeaderHeight later changes these same LayoutParams
        // on the header's text.
        container.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pullDistance));
        if (header) {
            // Passed as not selectable, so the rows are not picked like list items.
            addHeaderView(container, null, false);
        } else {
            addFooterView(container, null, false);
        }
        return text;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Clamped so an upward drag past closed stays at 0.
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
        // During a refresh the "refreshing" label is kept.
        if (!refreshing) {
            // The label changes at the threshold: with pullDistance 120, a height of 119 shows
            // "pull" and 120 shows "release".
            headerText.setText(height >= pullDistance ? R.string.xlist_release : R.string.xlist_pull);
        }
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Closes the header; the flag tells whether the refresh was asked by the user's pull. */
    public void stopRefresh(boolean pulled) {
        // Clears the flag so the next pull can refresh, then closes the header and resets its
        // label.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText(R.string.xlist_more);
    }

    private void startLoadMore() {
        // Does nothing unless loading is enabled, none is running and a listener is set, so
        // repeated taps or pulls start one load.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footerText.setText(R.string.xlist_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // Each gesture counts its pull-up from zero.
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int shown = headerText.getLayoutParams().height;
                // The shown > 0 test lets an upward drag shrink an open header before the list
                // scrolls.
                if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || shown > 0)) {
                    // Half the finger's travel opens the header.
                    setHeaderHeight((int) (shown + dy / 2));
                } else if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
                    // E.g. four moves of dy = -30 give 120; with pullDistance 120 the load starts
                    // only once the total is past it, at the fifth.
                    pullUp -= dy;
                    if (pullUp > pullDistance) {
                        // Later MOVEs past the threshold call this again, but the loading flag
                        // makes those calls do nothing.
                        startLoadMore();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing at or past the threshold starts a refresh, and the header is held at
                // full height until stopRefresh.
                if (!refreshing && headerText.getLayoutParams().height >= pullDistance && listener != null) {
                    refreshing = true;
                    headerText.setText(R.string.xlist_refreshing);
                    setHeaderHeight(pullDistance);
                    listener.onRefresh();
                } else if (!refreshing) {
                    // A shorter pull closes the header again.
                    setHeaderHeight(0);
                }
                break;
        }
        // ListView still gets every event, so scrolling and item clicks work during a pull.
        return super.onTouchEvent(ev);
    }
}

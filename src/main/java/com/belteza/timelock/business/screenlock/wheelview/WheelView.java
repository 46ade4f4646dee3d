/*
 * Draws the items of an AbstractWheelTextAdapter stacked around the middle of the view and turns
 * vertical drags into item changes. onTouchEvent collects drag distance in offset and turns each
 * item height of it into a step of currentItem. It also tells the OnWheelListeners when a drag
 * starts and ends. onDraw paints the items shifted by the remaining offset, fading with distance
 * from the middle. Row height, and so the measured size, follows the text size, set to 18sp.
 */
package com.belteza.timelock.business.screenlock.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belteza.timelock.business.screenlock.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item sits in the middle, a vertical drag turns the wheel
 * and the release snaps it to the item nearest the middle.
 */
public class WheelView extends View {
    private AbstractWheelTextAdapter adapter;
    private boolean cyclic;
    /**
     * Rows the measured height makes room for; onDraw also paints one extra row above and below,
     * so items slide in while dragging.
     */
    private int visibleItems = 5;
    private int currentItem;
    private List<OnWheelListener> listeners = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Y of the previous touch event, so each move adds only its own delta.
     */
    private float lastY;
    // drag distance not yet turned into whole items, at most half an item either way
    private float offset;
    /**
     * True from the first move of a gesture until up or cancel; a tap with no move notifies no
     * listener.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 18sp in pixels, through scaledDensity so the user's font scale applies.
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // keeps the current item, within the new range
        setCurrentItem(currentItem);
        requestLayout();
    }

    /**
     * Only stores the flag, without re-clamping or redrawing; set it before the adapter or current
     * item so they wrap or clamp as wanted.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0) {
            // With 7 items, cyclic maps -1 to 6 and 9 to 2 (the double modulo keeps Java's
            // negative remainders in range); non-cyclic clamps -1 to 0 and 9 to 6. With no adapter
            // or no items the index is stored as given.
            index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelListener listener) {
        listeners.add(listener);
    }

    private int getItemHeight() {
        // Twice the text size: 18sp at a scaled density of 2 gives 36px text and 72px rows.
        return (int) (paint.getTextSize() * 2);
    }

    /** Moves the current item by one; false at the end of a wheel that is not cyclic. */
    private boolean step(int delta) {
        // Called only from onTouchEvent after it has checked that the adapter has items, so count
        // is not zero here.
        int count = adapter.getItemsCount();
        int next = currentItem + delta;
        if (!cyclic && (next < 0 || next >= count)) {
            return false;
        }
        // Adding count before the modulo wraps -1 to count-1 on a cyclic wheel; on a non-cyclic
        // one next is already in range and the modulo leaves it unchanged.
        currentItem = (next + count) % count;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent when there is nothing to turn.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        float half = getItemHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelListener l : listeners) {
                        l.onScrollingStarted(this);
                    }
                }
                // dragging down brings the items above into the middle
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each crossing of half a row moves one item and takes a full row height back off
                // the offset, so offset ends within half a row either way. For example, with 72px
                // rows a 100px drag down gives offset 100 > 36, step(-1), then offset 28, and the
                // loop stops.
                while (Math.abs(offset) > half) {
                    int delta = offset > 0 ? -1 : 1;
                    if (!step(delta)) {
                        // At the end of a non-cyclic wheel the item cannot change, so offset is
                        // pinned at half a row toward the drag and the last item moves no further.
                        offset = -delta * half;
                        break;
                    }
                    offset += delta * 2 * half;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover fraction is dropped, not animated, so the wheel snaps to
                // currentItem at once.
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelListener l : listeners) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for four digits plus padding; resolveSize lets an exact or smaller parent
        // spec win.
        int width = (int) paint.measureText("0000") + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Half of ascent plus descent; subtracting it centres the glyphs vertically on y instead
        // of sitting them on the baseline.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // Runs from one row beyond the visible ones on each side: with 5 visible items i goes from
        // -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // the middle item is dark, the others fade with their distance
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (visibleItems / 2f + 1)));
            paint.setColor(Color.argb((int) (255 * (1 - distance * 0.8f)), 0x33, 0x33, 0x33));
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y - textOffset, paint);
        }
    }
}

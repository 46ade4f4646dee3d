/*
 * A vertical wheel picker that draws every item around a centre row, scaling text size and alpha
 * by each item's distance from the centre. Dragging changes scrollOffset. When the offset passes
 * half a row, the list itself is rotated so selectedIndex stays on the middle item and the wheel
 * wraps around. On release, a Timer task posts a message every 10 ms to a Handler, which moves the
 * offset 2 px toward zero until it settles and then notifies the listener. onMeasure must run
 * before anything is drawn, because it sets the text sizes and the measured flag.
 */
package com.belteza.timelock.business.topic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belteza.timelock.business.topic.model.PickerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class PickerScrollView extends View {
    // picker items
    private List<PickerItem> items;

    // scroll distance
    private float scrollOffset = 0;

    // Runs ScrollTask off the UI thread. onDetachedFromWindow cancels it and nulls it, and
    // onAttachedToWindow replaces it.
    private Timer timer;

    // The settle animation that is running, or null. It is cancelled on touch-down and once the
    // offset settles.
    private ScrollTask scrollTask;

    private Paint paint;

    private int viewWidth;

    private int viewHeight;

    // default text color
    private int textColor = 0x333333;

    // Replaced in onMeasure by height / 8, and minTextSize by half of that. For example, a height
    // of 400 gives 50 and 25.
    private float maxTextSize = 20;

    private float minTextSize = 10;

    private float maxAlpha = 255;

    private float minAlpha = 120;

    // spacing between items as a multiple of the minimum text size
    private static final float ROW_SPACING = 2.8f;

    // selected item, 0 to items' size
    private int selectedIndex;

    // last set touch y
    private float lastTouchY;

    // Keeps onDraw from drawing until onMeasure has set the sizes and dimensions.
    private boolean measured = false;

    private OnSelectListener listener;

    public PickerScrollView(Context context) {
        super(context);
        initPaint();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again after a detach gets a new timer thread.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the timer thread, so views that leave the window leave no thread behind.
        timer.cancel();
        timer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (measured) {
            drawSelected(canvas);
        }
    }

    private void drawSelected(Canvas canvas) {
        // With viewHeight 400 the falloff is 100. With minTextSize 25, maxTextSize 50 and an
        // offset of 50, percent = 0.75 and size = 25 * 0.75 + 25 = 43.75.
        float percent = curveWeight(viewHeight / 4f, scrollOffset);

        float size = (maxTextSize - minTextSize) * percent + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * percent + minAlpha));

        float baseX = (float) (viewWidth / 2.0);
        float baseY = (float) ((viewHeight / 2.0) + scrollOffset);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // FontMetrics top is negative and bottom positive, so subtracting their average shifts the
        // baseline until the glyphs' vertical middle sits on baseY.
        float baseline = (float) (baseY - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0));
        // Requires a non-empty list, since selectedIndex is read with items.get as soon as the
        // view is measured.
        canvas.drawText(items.get(selectedIndex).getLabel(), baseX, baseline, paint);

        // Items before selectedIndex are drawn upward (direction -1) and items after it downward
        // (+1), so every item in the list is drawn.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int index, int direction) {
        // Distance from the centre is index rows of ROW_SPACING * minTextSize, plus the scroll
        // offset signed by direction. With minTextSize 10, index 2, direction -1 and offset 5,
        // that is 56 - 5 = 51, so the item is drawn 51 px above the centre.
        float currentScrollY = ROW_SPACING * minTextSize * index + direction * scrollOffset;

        float percent = curveWeight(viewHeight / 4f, currentScrollY);

        float size = (maxTextSize - minTextSize) * percent + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * percent + minAlpha));

        float baseX = (float) (viewWidth / 2.0);
        float baseY = (float) ((viewHeight / 2.0) + (currentScrollY * direction));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        float baseline = (float) (baseY - (fontMetricsInt.bottom / 2.0 + fontMetricsInt.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * index).getLabel(), baseX, baseline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Text sizes follow the height, so row spacing (ROW_SPACING * minTextSize) scales with the
        // view.
        maxTextSize = viewHeight / 8f;
        minTextSize = maxTextSize / 2f;

        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true for every event keeps the whole gesture, so MOVE and UP events keep
        // arriving after DOWN.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        float currentY = event.getY();
        scrollOffset += (currentY - lastTouchY);

        // Past half a row, the list rotates by one and the offset moves back by a full row, so the
        // text stays where the finger put it. With minTextSize 25 a row is 70 and the threshold
        // 35, so an offset of 36 becomes -34.
        if (scrollOffset > minTextSize * ROW_SPACING / 2) {
            moveLastToFront();
            scrollOffset -= minTextSize * ROW_SPACING;
        } else if (scrollOffset < -ROW_SPACING * minTextSize / 2) {
            moveFirstToEnd();
            scrollOffset += minTextSize * ROW_SPACING;
        }

        lastTouchY = currentY;
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with no real offset snaps in place and starts no animation, so the listener is
        // not notified.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
        } else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new ScrollTask(handler);
            // First run immediately, then every 10 ms until the handler cancels the task.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    // Created with no Looper argument, so messages are handled on the thread that built the view.
    // The offset and invalidate are only changed there, never on the Timer thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    // Notifies once, for the task that was running. A queued message arriving
                    // after the cancel finds scrollTask null and only redraws.
                    notifySelected();
                }
            } else {
                // scrollOffset / |scrollOffset| is the sign, so each tick moves 2 px toward zero.
                // An offset of 7 goes 5, 3, 1, then snaps to 0 on the next tick.
                scrollOffset -= (scrollOffset / Math.abs(scrollOffset) * 2);
            }
            invalidate();
        }
    };

    public interface OnSelectListener {
        void onSelected(PickerItem model);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(items.get(selectedIndex));
        }
    }

    // Only posts an empty message from the Timer thread, leaving all state changes to the handler.
    class ScrollTask extends TimerTask {

        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * 1 at the centre, falling off quadratically to 0 at the given distance
     */
    private float curveWeight(float falloff, float offset) {
        // With falloff 100, an offset of 50 gives 0.75, and an offset of 150 gives -1.25, which is
        // clamped to 0.
        float currentWeight = (float) (1 - Math.pow(offset / falloff, 2));
        return currentWeight < 0 ? 0 : currentWeight;
    }

    public void setData(List<PickerItem> data) {
        items.clear();
        items.addAll(data);
        // Starts at the middle item. For example, 5 items give index 2.
        selectedIndex = data.size() / 2;
        invalidate();
    }

    // Rotates the list until the chosen item sits at index size / 2. With 5 items and index 4,
    // position = 2 - 4 = -2, so two moveFirstToEnd calls leave selectedIndex at 2.
    public void setSelected(int index) {
        selectedIndex = index;

        int position = items.size() / 2 - selectedIndex;
        if (position < 0) {
            for (int i = 0; i < -position; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (position > 0) {
            for (int i = 0; i < position; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }

        invalidate();
    }

    // Rotations keep the cyclic order of the items, which is what makes the wheel wrap.
    private void moveFirstToEnd() {
        PickerItem item = items.get(0);
        items.remove(0);
        items.add(item);
    }

    private void moveLastToFront() {
        PickerItem item = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, item);
    }

    // Selects the first item whose label equals the string. If no label matches, the selection is
    // unchanged.
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getLabel().equals(selected)) {
                setSelected(i);
                break;
            }
        }
    }
}

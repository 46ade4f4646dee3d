/*
 * Draws a grey track, a coloured span between two round thumbs, and their values above them, and
 * moves the thumbs by touch. The track starts one thumb radius in from each side, so ratios 0 and
 * 1 put a thumb's centre there and the whole circle stays inside the view. onTouchEvent picks a
 * thumb on down and clamps it against the other so the first never passes the second. It reports
 * to a single listener.
 */
package com.belteza.timelock.business.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs choosing a range on 0..100. Thumb positions are ratios 0..1 of
 * the track. Dragging reports the progress; lifting the finger reports the range as whole numbers.
 */
public class DoubleSeekBar extends View {
    /**
     * Touch keeps firstRatio no greater than secondRatio; the setters store the value as given.
     */
    private float firstRatio = 0f;
    private float secondRatio = 1f;
    // 1 while the first thumb is dragged, 2 for the second
    private int dragged = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private OnSeekBarChangeListener listener;

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(DoubleSeekBar seekBar, float progress1, float progress2);

        void onRangeChanged(DoubleSeekBar seekBar, String min, String max);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setFirstThumbRatio(float ratio) {
        firstRatio = ratio;
        invalidate();
    }

    public void setSecondThumbRatio(float ratio) {
        secondRatio = ratio;
        invalidate();
    }

    private float radius() {
        // A 10dp thumb radius in pixels; the stroke drawn in onDraw is half of it.
        return 10 * density;
    }

    private float trackWidth() {
        // For a 320px-wide view at density 2: radius 20, so the track is 280px, from x 20 to x
        // 300.
        return getWidth() - 2 * radius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        // The track sits near the bottom, a radius plus 2px above the edge, leaving room above it
        // for the value text.
        float y = getHeight() - r - 2;
        float x1 = r + firstRatio * trackWidth();
        float x2 = r + secondRatio * trackWidth();
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xFFCCCCCC);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(0xFF5B8BF4);
        canvas.drawLine(x1, y, x2, y, paint);
        canvas.drawCircle(x1, y, r, paint);
        canvas.drawCircle(x2, y, r, paint);
        // the two values above their thumbs
        paint.setColor(0xFF333333);
        canvas.drawText(String.valueOf(Math.round(firstRatio * 100)), x1, y - r - 4, paint);
        canvas.drawText(String.valueOf(Math.round(secondRatio * 100)), x2, y - r - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped so a finger beyond either end still gives 0 or 1. For example, x 160 on the
        // 280px track gives (160 - 20) / 280 = 0.5.
        float ratio = Math.max(0f, Math.min(1f, (event.getX() - radius()) / trackWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb follows the finger; on a tie the one on the finger's side
                float d1 = Math.abs(ratio - firstRatio);
                float d2 = Math.abs(ratio - secondRatio);
                // With thumbs at 0.3 and 0.7 and a touch at 0.5 the distances tie; 0.5 is not
                // below 0.3, so the second thumb moves. When both thumbs sit at one ratio, a touch
                // left of them takes the first and one to the right takes the second, so they can
                // be pulled apart.
                dragged = d1 < d2 || (d1 == d2 && ratio < firstRatio) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (dragged == 1) {
                    // Clamping against the other thumb lets the thumbs meet but not cross.
                    firstRatio = Math.min(ratio, secondRatio);
                } else if (dragged == 2) {
                    secondRatio = Math.max(ratio, firstRatio);
                }
                invalidate();
                if (listener != null) {
                    // Progress is sent as unrounded floats on 0..100; rounding happens only for
                    // the labels and onRangeChanged.
                    listener.onProgressChanged(this, firstRatio * 100, secondRatio * 100);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so a later move without a down moves neither thumb.
                dragged = 0;
                if (listener != null) {
                    // Sent on every up or cancel, even with no drag, as rounded strings: a ratio
                    // of 0.254 becomes "25".
                    listener.onRangeChanged(this, String.valueOf(Math.round(firstRatio * 100)),
                            String.valueOf(Math.round(secondRatio * 100)));
                }
                break;
        }
        return true;
    }
}

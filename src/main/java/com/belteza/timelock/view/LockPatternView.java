/*
 * Square 3 by 3 pattern-lock grid. onDraw rebuilds the dot list from the current width on every
 * pass, then draws the rings, the links between chosen dots and a trailing line to the finger.
 * onTouchEvent hit-tests against that list, so touches depend on an earlier draw. A drag collects
 * dots into selectedDots and adds any dot it jumps over. On release, fewer than four dots turn red
 * and clear after 2 s; otherwise the dot numbers are joined into a string for the OnLockListener
 * and the selection clears after 0.5 s.
 */
package com.belteza.timelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belteza.timelock.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {
    private final int gridSize = 3;

    int viewSize;
    private List<PatternDot> dots = new ArrayList<PatternDot>();
    private List<PatternDot> selectedDots = new ArrayList<PatternDot>();
    private Paint fillPaint, strokePaint, linePaint;
    /**
     * hitRadius is both the touch radius and the radius of the drawn rings.
     */
    private int hitRadius = 20, dotRadius = 6;
    private float lastX, lastY;
    private boolean finished = false;
    private String pattern = "";
    private OnLockListener listener;
    /**
     * Colour mode for the selection: 1 while drawing or after a long-enough release, 2 after a
     * release with too few dots.
     */
    private int state;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = ScreenUtil.dpToPx(context, dotRadius);
        hitRadius = ScreenUtil.dpToPx(context, hitRadius);
        // The radii become pixels before initPaints, because the line width is derived from
        // dotRadius.
        initPaints();
    }

    public LockPatternView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Returns the first dot, in row-major order, whose centre lies within hitRadius of the point,
     * or null. Before the first draw the list is empty, so every touch misses.
     */
    private PatternDot findDotAt(float x, float y) {
        for (PatternDot dot : dots) {
            double distance = Math.sqrt(Math.pow(x - dot.posX, 2) + Math.pow(y - dot.posY, 2));
            if (distance <= hitRadius) {
                return dot;
            }
        }
        return null;
    }

    /**
     * Only a move across two grid steps has a dot between its ends. With width 400 the centres sit
     * at 100, 200 and 300. Going from 1 to 9 gives dx = dy = 200 = 400/2, which returns dot 5.
     * Going from 1 to 3 gives dx = 200 and distance 200, so dy is 0; the middle dot is at (200,
     * 100) and is numbered 3 - 1 = 2. Going from 7 to 1 takes the vertical case and is numbered 1
     * + 3 = 4.
     */
    private PatternDot findConnectingDot(PatternDot from, PatternDot to) {
        double distance = Math.sqrt(Math.pow(to.posX - from.posX, 2)
                + Math.pow(to.posY - from.posY, 2));
        if (Math.abs(to.posX - from.posX) == viewSize / 2
                && Math.abs(to.posY - from.posY) == viewSize / 2) {
            return new PatternDot(viewSize / 2, viewSize / 2, 5);

        } else if (Math.abs(to.posX - from.posX) == viewSize / 2 && distance == viewSize / 2) {
            int num;
            if (to.number > from.number) {
                num = to.number - 1;
            } else {
                num = to.number + 1;
            }
            return new PatternDot(viewSize / 2, to.posY, num);

        } else if (Math.abs(to.posY - from.posY) == viewSize / 2 && distance == viewSize / 2) {
            int num;
            if (to.number > from.number) {
                num = to.number - gridSize;
            } else {
                num = to.number + gridSize;
            }
            return new PatternDot(to.posX, viewSize / 2, num);
        } else {
            return null;
        }
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(dotRadius - 4);
        linePaint.setAntiAlias(true);
    }

    Runnable clearRunnable;

    /**
     * The runnable is kept so that clearSelection can cancel it. Without that, a clear still
     * pending from the last release would wipe a pattern the user has just started.
     */
    private void scheduleClear(int delayMillis) {
        clearRunnable = new Runnable() {

            @Override
            public void run() {
                selectedDots.clear();
                LockPatternView.this.invalidate();
            }
        };
        postDelayed(clearRunnable, delayMillis);
    }

    private void clearSelection() {
        if (clearRunnable != null) {
            removeCallbacks(clearRunnable);
        }
        selectedDots.clear();
    }

    /**
     * Compares positions, not identity, because onDraw recreates the dot objects on each pass and
     * middle dots are new objects too.
     */
    public boolean isDotSelected(PatternDot dot) {
        for (PatternDot selected : selectedDots) {
            if (selected.posX == dot.posX && selected.posY == dot.posY) {
                return true;
            }
        }
        return false;
    }

    class PatternDot {
        public PatternDot(int posX, int posY) {
            this.posX = posX;
            this.posY = posY;
        }

        public PatternDot(int posX, int posY, int number) {
            this(posX, posY);
            this.number = number;
        }

        int number;
        int posX, posY;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Positions are recomputed on every draw. With width 400 the centres are 400*j/4 (100,
        // 200, 300), numbered 1 to 9 row by row.
        viewSize = getWidth();
        dots.clear();
        int num = 0;

        for (int i = 1; i <= gridSize; i++) {
            for (int j = 1; j <= gridSize; j++) {
                num++;
                int dotX = viewSize * j / (gridSize + 1);
                int dotY = viewSize * i / (gridSize + 1);
                dots.add(new PatternDot(dotX, dotY, num));
                strokePaint.setColor(Color.parseColor("#d5d5d5"));
                canvas.drawCircle(dotY, dotX, hitRadius, strokePaint);
            }
        }

        // Drawing selected patterns
        if (state == 1) {
            fillPaint.setColor(Color.parseColor("#5596fa"));
            linePaint.setColor(Color.parseColor("#5596fa"));
        } else if (state == 2) {
            fillPaint.setColor(Color.RED);
            linePaint.setColor(Color.RED);
            strokePaint.setColor(Color.RED);
        }

        for (int i = 1; i < selectedDots.size(); i++) {
            PatternDot last = selectedDots.get(i - 1);
            PatternDot next = selectedDots.get(i);
            canvas.drawLine(last.posX, last.posY, next.posX, next.posY, linePaint);
        }
        // While the finger is still down, a line runs from the last chosen dot to the latest touch
        // point.
        if (selectedDots.size() > 0 && !finished) {
            PatternDot dot = selectedDots.get(selectedDots.size() - 1);
            canvas.drawLine(dot.posX, dot.posY, lastX, lastY, linePaint);
        }

        for (PatternDot dot : selectedDots) {
            if (state == 1) {
                canvas.drawCircle(dot.posX, dot.posY, dotRadius + 1, fillPaint);
            }
            if (state == 2) {
                canvas.drawCircle(dot.posX, dot.posY, dotRadius + 1, fillPaint);
                canvas.drawCircle(dot.posX, dot.posY, hitRadius, strokePaint);
            }
        }

    }

    /**
     * Height is forced to equal the width so the grid stays square, and the spec mode is ignored.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            // ACTION_DOWN has no break and falls into ACTION_MOVE, so the first touch point can
            // already select a dot.
            case MotionEvent.ACTION_DOWN:
                clearSelection();
                finished = false;
                state = 1;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();

                PatternDot hit;
                int count = selectedDots.size();
                hit = findDotAt(lastX, lastY);

                if (hit != null && !isDotSelected(hit)) {
                    // Once a dot is hit, the parent is asked to stop intercepting, so a scrolling
                    // container cannot take over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (count > 0) {
                        // A skipped middle dot is inserted before the hit dot unless it is already
                        // chosen.
                        PatternDot middle = findConnectingDot(selectedDots.get(count - 1), hit);
                        if (middle != null && !isDotSelected(middle)) {
                            selectedDots.add(middle);
                        }
                    }
                    selectedDots.add(hit);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finished = true;
                // Example: chosen dots 1, 2, 3 and 5 give the pattern "1235". Three or fewer dots
                // give the red state instead, and nothing reaches the listener.
                if (selectedDots.size() < 4) {
                    state = 2;
                    scheduleClear(2000);
                } else {
                    pattern = "";
                    for (PatternDot dot : selectedDots) {
                        pattern = pattern + dot.number;
                    }
                    listener.onPatternComplete(pattern);
                    scheduleClear(500);
                }
                invalidate();
                break;

        }
        // Returning true on every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnLockListener {
        public void onPatternComplete(String pattern);
    }

    public void setOnLockListener(OnLockListener listener) {
        this.listener = listener;
    }
}

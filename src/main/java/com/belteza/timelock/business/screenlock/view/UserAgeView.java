/*
 * Draws the user's age string itself and rolls it over repeatedly: each cycle fetches a new string
 * and, from the first differing character on, slides the old characters down out of view while the
 * new ones drop in from above. runAgeAnimation drives animProgress from 0 to the baseline, onDraw
 * reads currentAge, nextAge and animProgress together, and the loop starts on the first draw.
 */
package com.belteza.timelock.business.screenlock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belteza.timelock.base.UserProfile;

/**
 * Show user precise wish's age
 */
public class UserAgeView extends TextView {
    private Paint paint;

    private float baseline;
    private String currentAge;
    private String nextAge;
    private float animProgress;
    private ValueAnimator animator;
    private int ageLength;
    private float separatorX;
    private boolean pending = false;

    public UserAgeView(Context context) {
        this(context, null);
    }

    public UserAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        paint.setStyle(Paint.Style.FILL);
        setText(getUserAge());
        currentAge = getText().toString();
        ageLength = currentAge.length();
        setClickable(false);
    }

    /**
     * Return which index of char is difference
     */
    private int getFirstChangedIndex() {
        // Walks only currentAge's length, so nextAge must be at least as long; "12.34" against
        // "12.35" gives 4.
        int i = 0;
        for (; i < currentAge.length(); i++) {
            if (currentAge.charAt(i) != nextAge.charAt(i)) {
                return i;
            }
        }
        //没有字符变化时，只让最后一位参与动画
        return ageLength - 1;
    }

    private String getUserAge() {
        return UserProfile.getInstance().getPreciseAgeDetailed();
    }

    /**
     * Animation
     */
    public void runAgeAnimation() {
        nextAge = getUserAge();
        // Runs from 0 to baseline in 200 ms, then reschedules itself 800 ms after it ends, so the
        // age updates roughly once a second for as long as the view is in a window.
        animator = ValueAnimator.ofFloat(0, baseline);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(200);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the view has left its window the loop stops rescheduling.
                if (getWindowToken() == null) {
                    return;
                }
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The new string becomes current only after the pause, so the last
                        // animation frame stays on screen meanwhile.
                        currentAge = nextAge;
                        runAgeAnimation();
                    }
                }, 800);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting here rather than in the constructor means onMeasure has already set baseline,
        // the animation's end value.
        if (animator == null) {
            runAgeAnimation();
        }
        ageLength = currentAge.length();
        int index = getFirstChangedIndex();
        canvas.drawText(currentAge, 0, index, 0, baseline - 5, paint);
        //调整位置
        separatorX = paint.measureText(currentAge) / ageLength * index - 2;
        // Assumes every character is equally wide: a 140 px string of 7 characters with index 6
        // puts the changing part at 20 × 6 − 2 = 118.
        canvas.drawText(currentAge, index, ageLength, separatorX, baseline + animProgress, paint);
        // When animProgress reaches baseline the new suffix sits at baseline − 5, level with the
        // prefix, and the old one at twice the baseline, below the view's baseline-high bounds.
        canvas.drawText(nextAge, index, nextAge.length(), separatorX, animProgress - 5, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        baseline = getBaseline();
        setMeasuredDimension((int) paint.measureText(currentAge), (int) baseline);
    }
}

/*
 * Lets the user drag this layout upward from the corner near the phone icon. Touches go to a
 * gesture detector whose listener starts animations on a shared Scroller, and computeScroll copies
 * the scroller's position into the view's scroll offset each frame until the offset nears the
 * bottom edge, then sets finished and reports edgeZone to the listener. On release the layout
 * either completes the slide or springs back, depending on how far it has been dragged.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.belteza.wishtime.R;

public class SlidingFrameLayout extends FrameLayout {
    private Scroller scroller;
    private GestureDetectorCompat gestureDetector;
    private ImageView phoneIcon;
    private TextView settingHint;
    private float downX;
    private boolean touchMoved;
    private boolean scrolled = false;
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        final int flingThreshold = 100;
        final int scrollThreshold = 200;


        @Override
        public boolean onDown(MotionEvent e) {
            //检查手势开始位置，用来确认是否要响应滑动，只有在手机所在位置才触发
            edgeZone = 0x0;
            // The start must lie in the bottom-right corner: for a 1080 by 1920 view with a 100 px
            // icon, x must exceed 880 and y must exceed 1720.
            if (e.getX() > getWidth() - phoneIcon.getWidth() * 2 && getHeight() - e.getY() < phoneIcon.getHeight() * 2)
                edgeZone = 0x1;
            if (settingHint.getVisibility() == View.VISIBLE)
                settingHint.setVisibility(View.GONE);
            // Returning true on down is what makes the detector deliver the later scroll and fling
            // callbacks for this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (e1.getY() - e2.getY() > flingThreshold && edgeZone != 0x0) {//认为是上滑
                // Animates to a scroll Y equal to the height over 1000 ms; computeScroll stops
                // within 10 px of that and reports completion.
                animateScroll(scroller.getCurrY(), getHeight() - scroller.getCurrY(), 1000);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // distanceY is the previous Y minus the new Y, so it is positive when the finger moves
            // up.
            if (distanceY >= 0 && scroller.getCurrX() == 0 && edgeZone != 0x0) {//上划并且在手机上才响应
                scrollDelta(0, (int) (distanceY));
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.e("onShowPress", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("onSingleTapUp", "onSingleTapUp");
            return false;
        }

    }

    public void scrollBack() {
        finished = false;
        scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), -scroller.getCurrX(), -scroller.getCurrY(), 500);
        invalidate();
    }

    protected void scrollDelta(int deltaX, int deltaY) {
        // Starting from the final rather than the current position lets successive drag steps add
        // up even while the previous default-duration animation is still running.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), deltaX, deltaY);
        invalidate();
    }

    protected void animateScroll(int startY, int deltaY, int duration) {
        scroller.startScroll(0, startY, 0, deltaY, duration);//y方向竖向滚动
        invalidate();
    }

    private int edgeZone = 0x0;//0,不在手机图标附近,1，在手机图标附近
    /**
     * Once true, computeScroll ignores the scroller until scrollBack clears it, so completion is
     * reported once per slide.
     */
    private boolean finished = false;

    private SlidingListener listener;

    public interface SlidingListener {
        void onSlideComplete(int location);
    }

    public void setOnSlidingListening(SlidingListener listener) {
        this.listener = listener;
    }

    public SlidingFrameLayout(Context context) {
        // scroller and gestureDetector, which the touch and scroll methods rely on, are created
        // by the two-argument constructor.
        this(context, null);
    }

    public SlidingFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset() && !finished) {
            // Keeps moving while the vertical offset is more than 10 px short of the height; for a
            // 1920 px view the slide completes once it reaches 1910.
            if (-scroller.getCurrX() < (getWidth() - 80) && scroller.getCurrY() < getHeight() - 10) {
                this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Fades with leftward offset: at -270 on a 1080 px wide view alpha is 0.75.
                setAlpha(1 - ((float) -scroller.getCurrX()) / getWidth());
                postInvalidate();
            } else {//滑过屏幕才处理事件
                finished = true;
                listener.onSlideComplete(edgeZone);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        boolean isConsume = super.dispatchTouchEvent(motionevent);
        return isConsume;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneIcon = (ImageView) findViewById(R.id.lockscreen_phone);
        settingHint = (TextView) findViewById(R.id.lockscreen_setting);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // Intercepts only once the horizontal distance from the down point reaches the
                // touch slop, taking the rest of the gesture from the children.
                if (Math.abs(dx) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    touchMoved = true;
                } else {
                    touchMoved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMoved = false;
                break;
        }
        return touchMoved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Releasing past a third of the height completes the slide: at 700 of 1800, the remaining
        // 1100 px run in 500 ms, unless a fling seen by the detector below replaces this with its
        // 1000 ms animation.
        if (motionevent.getAction() == MotionEvent.ACTION_UP && scroller.getCurrY() >= (getHeight() / 3)) {
            animateScroll(scroller.getCurrY(), (getHeight() - scroller.getCurrY()), 500);
        }

        if (motionevent.getAction() == MotionEvent.ACTION_UP && scroller.getCurrY() < (getHeight() / 3)) {
            scrollBack();
        }
        return gestureDetector.onTouchEvent(motionevent);
    }
}

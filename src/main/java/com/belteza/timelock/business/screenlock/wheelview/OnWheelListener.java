package com.belteza.timelock.business.screenlock.wheelview;

/**
 * Told when a drag on a WheelView starts and when it ends with the wheel snapped to an item.
 */
public interface OnWheelListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

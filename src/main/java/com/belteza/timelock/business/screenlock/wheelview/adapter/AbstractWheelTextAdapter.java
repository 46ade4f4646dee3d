/*
 * Sets out the two calls WheelView makes: how many items there are, and the text of an item by its
 * index from 0.
 */
package com.belteza.timelock.business.screenlock.wheelview.adapter;

import android.content.Context;

/**
 * The items a WheelView shows, as texts.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);
}

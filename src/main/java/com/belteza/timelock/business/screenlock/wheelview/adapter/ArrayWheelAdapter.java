/*
 * Wraps the array as given, so changes to its elements show at the next draw; its length is the
 * item count.
 */
package com.belteza.timelock.business.screenlock.wheelview.adapter;

import android.content.Context;

/**
 * The items of an array, shown by their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // index is the array position; WheelView passes values within 0..length-1.
        return items[index].toString();
    }
}

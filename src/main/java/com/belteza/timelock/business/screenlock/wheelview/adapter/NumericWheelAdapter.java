/*
 * Turns a wheel index into a number by adding min, so no list of values is stored.
 */
package com.belteza.timelock.business.screenlock.wheelview.adapter;

import android.content.Context;

/**
 * The numbers min..max, item 0 being min, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private int min;
    private int max;
    private String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 0..59 gives 60 items.
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = min + index;
        // With min 0, index 5 and format "%02d" this gives "05"; without a format it gives "5".
        // String.format uses the default locale.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}

package com.belteza.timelock.business.wish.view;

import android.content.Context;

/**
 * The "#topic#" part of a support record: coloured like a wish's topic, without an underline.
 */
public class UserSpan extends HashTagSpan {

    public UserSpan(Context context) {
        super(context);
    }
}

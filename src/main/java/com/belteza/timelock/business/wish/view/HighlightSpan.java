package com.belteza.timelock.business.wish.view;

import android.content.Context;
import android.text.TextPaint;

import com.belteza.wishtime.R;

/**
 * The content part of a wish, in the text colour and without an underline, or in the colour of
 * the paint given to setTextPaint.
 */
public class HighlightSpan extends HashTagSpan {

    public HighlightSpan(Context context) {
        super(context);
        color = context.getResources().getColor(R.color.river_text);
    }

    public void setTextPaint(TextPaint paint) {
        color = paint.getColor();
    }
}

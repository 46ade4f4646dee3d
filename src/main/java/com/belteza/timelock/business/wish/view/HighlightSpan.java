package com.belteza.timelock.business.wish.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belteza.wishtime.R;

/**
 * The content part of a wish, in the text colour and without an underline, or in the colour of
 * the paint given to setTextPaint.
 */
public class HighlightSpan extends ClickableSpan {
    int color;

    public HighlightSpan(Context context) {
        color = context.getResources().getColor(R.color.river_text);
    }

    public void setTextPaint(TextPaint paint) {
        color = paint.getColor();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}

package com.belteza.timelock.business.wish.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belteza.wishtime.R;

/**
 * Colours the "#topic#" part of a wish, without an underline. The TextView is given
 * LinkMovementMethod, so the span takes taps; a tap does nothing more.
 */
public class HashTagSpan extends ClickableSpan {
    int color;

    public HashTagSpan(Context context) {
        color = context.getResources().getColor(R.color.river_hashtag);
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

/*
 * A popup window that shows the wheel date-picker layout across the full display width and the
 * full height of its parent, with all of its options set in the constructor so a caller only has
 * to show it.
 */
package com.belteza.timelock.business.screenlock.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belteza.wishtime.R;

public class DatePickerPopup extends PopupWindow {

    private View contentView;

    public DatePickerPopup(Activity context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own size attributes are not applied; the
        // size comes from setWidth and setHeight below.
        contentView = inflater.inflate(R.layout.wheel_date_picker, null);


        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.update();
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.WHITE);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(android.R.style.Animation_Dialog);
    }

}

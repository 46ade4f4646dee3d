/*
 * Consumes the back key inside this layout by dismissing PromptWindow; every other key goes
 * through normal dispatch.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.belteza.timelock.business.screenlock.util.PromptWindow;

public class MyLinearLayout extends LinearLayout{

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyLinearLayout(Context context) {
		super(context);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();  
        if(keyCode == KeyEvent.KEYCODE_BACK){   
            // Both the down and the up event of one press arrive here, so dismiss runs for each,
            // and returning true marks the key as handled.
            PromptWindow.dismiss();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
	}
}

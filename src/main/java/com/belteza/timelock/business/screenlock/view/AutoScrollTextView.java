/*
 * Shows a list of strings one at a time, sliding each new line in with the switcher's in and out
 * animations. startScrolling posts message 1001 to the handler. Each 1001 advances currentIndex,
 * writes the next string into the hidden child from getNextView, switches to that child with
 * showNext and reposts itself. So one call keeps a chain of ticks running until message 1002 or
 * detaching removes the pending tick. setTextList and the handler share currentIndex and textList.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动滚动的垂直滚动的TextView
 * 	定时器，定时切换testview的文本内容
 * @see android.widget.TextSwitcher
 */
public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private Context context;
	private int scrollInterval = 3000;
	private float textSize = 14f;
	private int padding = 10;
	private int textColor = getResources().getColor(R.color.white_transparent);
	/**
	 * -1 so the first increment selects index 0.
	 */
	private int currentIndex = -1;
	private List<String> textList = new ArrayList<>();
	/**
	 * Created without a Looper, so messages are delivered on the looper of the thread that
	 * constructs the view; ticks touch child views, so that must be the UI thread.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				currentIndex++;
				// getNextView is the child not on screen; its text must be set before showNext so
				// the incoming view carries the new string.
				TextView nextView = (TextView) getNextView();
				// The modulo wraps the index: with three strings, index 3 shows the first again.
				// The list must hold at least one entry whenever a tick runs.
				String nextText = textList.get(currentIndex%textList.size());
				nextView.setText(nextText);
				showNext();
				// Each tick schedules the next one. The delay uses integer division, at least
				// scrollInterval: 19 characters give 3000 ms, 45 give 4000 ms, 60 give 6000 ms.
				scrollHandler.sendEmptyMessageDelayed(1001, Math.max(scrollInterval, (nextText.length()/20)*2*1000));
				break;
			// Cancels any pending tick without posting another, which ends the chain.
			case 1002:
				scrollHandler.removeMessages(1001);
				break;
			}
		}
	};
	
	ForegroundColorSpan colorSpan ;

	public AutoScrollTextView(Context context) {
		// The two-argument constructor installs the factory and the animations.
		this(context, null);
		this.context = context;

	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white_transparent));
		initSwitcher();
	}

	private void initSwitcher() {
		// setFactory asks makeView for the switcher's two children, so the fields makeView reads
		// must be set by now; field initialisers run before the constructor body, so they are.
		setFactory(this);

		setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.anim_textswitch_in));
		setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.anim_textswitch_out));
	}

	/**
	 * The first tick runs as soon as the handler receives it; later ticks schedule themselves.
	 */
	public void startScrolling() {
		scrollHandler.sendEmptyMessage(1001);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The tick loop ends with the window.
		scrollHandler.removeMessages(1001);
	}

	@Override
	public View makeView() {
		// Text size is in scaled pixels and padding in raw pixels; textColor is read once, when
		// each child is built.
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setLineSpacing(0, 1.5f);
		textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		return textView;

	}

	/**设供滚动的text数据集
	 */
	public void setTextList(List<String> textList) {
		// The caller's list is kept, not copied. A running tick chain continues and starts again
		// from the first entry.
		this.textList = textList;
		this.currentIndex = -1;
	}
}

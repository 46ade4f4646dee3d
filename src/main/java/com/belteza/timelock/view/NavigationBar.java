/*
 * Title bar built in code from two square image buttons and a single-line title. onMeasure sizes
 * each button to exactly btnWidth by btnHeight and lets the title take its full text size.
 * onLayout then insets the buttons from the edges and centres the title across the whole bar.
 * Button clicks reach the NavigationListener when one is set, and setButtonsVisible hides either
 * button without moving the title.
 */
package com.belteza.timelock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteza.wishtime.R;

public class NavigationBar extends ViewGroup {
	protected Context context = null;
	protected ImageView leftBtn = null;
	protected ImageView rightBtn = null;
	protected TextView titleView = null;
	protected int btnWidth = 0;
	protected int btnHeight = 0;
	protected NavigationListener listener = null;

	public NavigationBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The dimension is already in pixels. Buttons are square: width and height come from the
		// same value.
		int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    	btnWidth = horizontalMargin;
    	btnHeight = horizontalMargin;

		leftBtn = new ImageView(context);
		leftBtn.setScaleType(ImageView.ScaleType.CENTER);
		// The listener is read at click time, so setListener can be called at any point. With no
		// listener set, clicks are ignored.
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftClick();
				}
			}
		});
		addView(leftBtn);

		rightBtn = new ImageView(context);
		rightBtn.setScaleType(ImageView.ScaleType.CENTER);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightClick();
				}
			}
		});
		addView(rightBtn);

		titleView = new TextView(context);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftClick();
				}
			}
		});
		// setTitleSize works in sp, so the default of 20 scales with the user's font setting.
		setTitleSize(20f);
		addView(titleView);
	}

	/**
	 * 设置两个置前控件的显示状体
	 * 
	 * @param isLeftVisible
	 * @param isRightVisible
	 */
	public void setButtonsVisible(boolean isLeftVisible, boolean isRightVisible) {
		leftBtn.setVisibility(isLeftVisible ? View.VISIBLE : View.GONE);
		rightBtn.setVisibility(isRightVisible ? View.VISIBLE : View.GONE);
	}

	public ImageView getLeftBtn() {
		return leftBtn;
	}

	public ImageView getRightBtn() {
		return rightBtn;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The inset (height - btnHeight) / 2 centres the button vertically and is reused as the
		// side gap. Example: a bar height of 56 and btnHeight of 16 give an inset of 20, so the
		// left button spans 20 to 36 on both axes.
		int leftBtnLeft = (getHeight() - btnHeight) / 2;
		int leftBtnTop = (getHeight() - btnHeight) / 2;
		int leftBtnRight = leftBtnLeft + leftBtn.getMeasuredWidth();
		int leftBtnBottom = leftBtnTop + leftBtn.getMeasuredHeight();
		leftBtn.layout(leftBtnLeft, leftBtnTop, leftBtnRight, leftBtnBottom);

		// Mirrors the left button: with width 360 and the same numbers it starts at 360 - 20 - 16
		// = 324.
		int rightBtnLeft = getWidth() - (getHeight() - btnHeight) / 2
				- btnWidth;
		int rightBtnTop = (getHeight() - btnHeight) / 2;
		int rightBtnRight = rightBtnLeft + rightBtn.getMeasuredWidth();
		int rightBtnBottom = rightBtnTop + rightBtn.getMeasuredHeight();
		rightBtn.layout(rightBtnLeft, rightBtnTop, rightBtnRight,
				rightBtnBottom);

		// The title is centred on the full bar width, not on the gap between the buttons. A
		// 100-pixel-wide title in a 360-pixel bar starts at 130.
		int titleViewLeft = (getWidth() - titleView.getMeasuredWidth()) / 2;
		int titleViewTop = (getHeight() - titleView.getMeasuredHeight()) / 2;
		int titleViewRight = titleViewLeft + titleView.getMeasuredWidth();
		int titleViewBottom = titleViewTop + titleView.getMeasuredHeight();
		titleView.layout(titleViewLeft, titleViewTop, titleViewRight,
				titleViewBottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec sizes are used as given whatever their mode, so the bar takes all the space its
		// parent offers.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int leftBtnWidthSpec = MeasureSpec.makeMeasureSpec(btnWidth,
				MeasureSpec.EXACTLY);
		int leftBtnHeightSpec = MeasureSpec.makeMeasureSpec(btnHeight,
				MeasureSpec.EXACTLY);
		leftBtn.measure(leftBtnWidthSpec, leftBtnHeightSpec);
		int rightBtnWidthSpec = MeasureSpec.makeMeasureSpec(btnWidth,
				MeasureSpec.EXACTLY);
		int rightBtnHeightSpec = MeasureSpec.makeMeasureSpec(btnHeight,
				MeasureSpec.EXACTLY);
		rightBtn.measure(rightBtnWidthSpec, rightBtnHeightSpec);
		// UNSPECIFIED lets the title measure to its whole text width, which is the width onLayout
		// centres.
		int titleViewWidthSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int titleViewHeightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		titleView.measure(titleViewWidthSpec, titleViewHeightSpec);

		setMeasuredDimension(width, height);
	}

	public void setLeftBtnBackgroundResource(int resid) {
		// Sets the image, not the background, and the CENTER scale type shows it unscaled in the
		// middle of the button.
		leftBtn.setImageResource(resid);
	}

	public void setListener(NavigationListener listener) {
		this.listener = listener;
	}

	public void setRightBtnBackgroundResource(int resid) {
		rightBtn.setImageResource(resid);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(float size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public interface NavigationListener {
		public void onLeftClick();

		public void onRightClick();
	};
}

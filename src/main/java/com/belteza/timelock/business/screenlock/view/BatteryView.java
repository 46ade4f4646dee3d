/*
 * Draws a battery icon: the battery bitmap with a translucent white bar whose top edge tracks the
 * charge level, or the charging bitmap instead after setPower has received -1. The view sizes
 * itself from the battery bitmap. setPower turns a percentage into the bar's top y from the
 * current height, then requests a redraw.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belteza.wishtime.R;

public class BatteryView extends View {
	private Paint fillPaint, bitmapPaint;
	Bitmap batteryBitmap, chargingBitmap;
	/**
	 * -1 selects the charging image; any other value is the y pixel where the bar starts.
	 */
	private int fillTop = 10;// 当前顶部
	private int inset = 5;// 边缘预留

	public BatteryView(Context context) {
		super(context);
		init();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		bitmapPaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(getResources().getColor(R.color.white));
		// Alpha 100 of 255 keeps the bar see-through over the bitmap.
		fillPaint.setAlpha(100);
		batteryBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lockscreen_battery);
		chargingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lockscreen_battery_charging);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fillTop == -1) {// 充电中
			canvas.drawBitmap(chargingBitmap, 0, 0, bitmapPaint);
		} else {
			canvas.drawBitmap(batteryBitmap, 0, 0, bitmapPaint);
			canvas.drawRect(inset, fillTop, getWidth() - inset, getHeight()
					- inset, fillPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// resolveSize returns the bitmap's own size unless the parent's measure spec limits it.
		int width = resolveSize(batteryBitmap.getWidth(), widthMeasureSpec);
		int height = resolveSize(batteryBitmap.getHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void setPower(int currentPercent) {
		// 100% gives fillTop 10, a full bar. 0% gives fillTop equal to the view height, which lies
		// below the bar's bottom edge at height - inset.
		if (currentPercent == -1) {
			fillTop = -1;
		} else {
			// getHeight is the laid-out height; the 10 pixels taken off here are added back as the
			// top offset below.
			int totalHeight = getHeight() - 10;
			int fillHeight = totalHeight * currentPercent / 100;
			// Example: height 110 gives totalHeight 100. At 60% fillHeight is 60 and fillTop is
			// 100 - 60 + 10 = 50. The fill is drawn from y 50 to height - inset (105).
			fillTop = totalHeight - fillHeight + 10;
		}
		invalidate();
	}
}

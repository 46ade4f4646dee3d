/*
 * Draws four dots that fall from near the top centre to random points below the bottom edge,
 * fading as they go. Each dot has its own radius, paint, start and end positions and current
 * position. animateDotN runs a ValueAnimator that interpolates between start and end with
 * PositionEvaluator, stores each frame's value in dotPosN and requests a redraw. The first onDraw
 * finds the current positions null, picks radii, seeds the positions and starts the four loops;
 * later draws paint each dot. Each loop reruns itself on end while the view is attached.
 */
package com.belteza.timelock.business.screenlock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belteza.wishtime.R;

import java.util.Random;

public class MovPointView extends View {
	/**
	 * Static, so all instances share one generator.
	 */
	static Random random = new Random();

	/**
	 * Set in onSizeChanged, which runs before the first draw, so paths started from onDraw see the
	 * real size.
	 */
	int width, height;// 动画的屏幕表面尺寸
	/**
	 * Radii range from minRadius to twice it minus one: a minRadius of 3 gives 3 to 5.
	 */
	int minRadius = 5;
	/**
	 * Read by the draw methods and by the end points; each radius is picked again at the end of
	 * its dot's run.
	 */
	public int dotRadius1, dotRadius2, dotRadius3, dotRadius4;
	DotPosition startPos1, endPos1, startPos2, endPos2, startPos3, endPos3,
			startPos4, endPos4;
	/**
	 * All four paints share one colour; only their alpha changes per frame.
	 */
	private Paint dotPaint1, dotPaint2, dotPaint3, dotPaint4;
	private DotPosition dotPos1;
	private DotPosition dotPos2;
	private DotPosition dotPos3;
	private DotPosition dotPos4;

	public MovPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 小圆点设置
		// 1
		dotPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint1.setAntiAlias(true);
		dotPaint1.setColor(Color.parseColor("#f94615"));
		// 2
		dotPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint2.setAntiAlias(true);
		dotPaint2.setColor(Color.parseColor("#f94615"));
		// 3
		dotPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint3.setAntiAlias(true);
		dotPaint3.setColor(Color.parseColor("#f94615"));
		// 4
		dotPaint4 = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint4.setAntiAlias(true);
		dotPaint4.setColor(Color.parseColor("#f94615"));
		
		// Must be at least 1, since it bounds Random.nextInt.
		minRadius = (int) getResources().getDimension(R.dimen.w3dp);
	}

	private void animateDot1() {

		// Start x is within 10 pixels of the centre, and start y between -30 and -11. End x
		// reaches up to 100 pixels past either side, and end y is twice the radius below the
		// bottom.
		startPos1 = new DotPosition(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		endPos1 = new DotPosition(random.nextInt(width + 200) - 100, 
				height + dotRadius1 * 2);// 随便取宽度

		// ofObject calls the evaluator on each frame, which produces a new DotPosition.
		ValueAnimator va = ValueAnimator.ofObject(new PositionEvaluator(), startPos1, endPos1);

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dotPos1 = (DotPosition) animation.getAnimatedValue();
				// postInvalidate schedules onDraw, which reads dotPos1.
				postInvalidate();
			}
		});

		// Each run lasts 2000 to 3999 ms.
		va.setDuration(random.nextInt(2000) + 2000);

		va.start();

		// The listener is added after start but still receives this run's end.
		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// The radius is changed before the restart, so the next end point uses the new
				// size. The loop ends once the view has left its window.
				dotRadius1 = random.nextInt(minRadius) + minRadius;// 更新随机点的半径
				endPos1 = new DotPosition(random.nextInt(width + 200) - 100,
						height + dotRadius1 * 2);
				if (getWindowToken() != null) {
					animateDot1();
				}
			}
		});
	}

	private void drawDot1(Canvas canvas) {
		float x = dotPos1.getX();
		float y = dotPos1.getY();
		// Alpha falls linearly with y, from 220 at the top to 20 at the bottom: with a height of
		// 1000, y 500 gives 220 - 100 = 120.
		dotPaint1.setAlpha(220 - (int)(200*((y/height))));
		canvas.drawCircle(x, y, dotRadius1, dotPaint1);
	}

	/**
	 * Same scheme as dot 1, using the second set of fields.
	 */
	private void animateDot2() {

		startPos2 = new DotPosition(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		endPos2 = new DotPosition(random.nextInt(width + 200) - 100, height
				+ dotRadius2 * 2);// 取终点

		ValueAnimator va = ValueAnimator.ofObject(new PositionEvaluator(),
				startPos2, endPos2);

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dotPos2 = (DotPosition) animation.getAnimatedValue();
				postInvalidate();
			}
		});

		va.setDuration(random.nextInt(2000) + 2000);

		va.start();

		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				dotRadius2 = random.nextInt(minRadius) + minRadius;// 更新随机点的半径
				endPos2 = new DotPosition(random.nextInt(width + 200) - 100,
						height + dotRadius2 * 2);
				if (getWindowToken() != null) {
					animateDot2();
				}
			}
		});
	}

	private void drawDot2(Canvas canvas) {
		float x = dotPos2.getX();
		float y = dotPos2.getY();
		// With a height of 800, y 200 gives alpha 220 - 50 = 170.
		dotPaint2.setAlpha(220 - (int)(200*((y/height))));
		canvas.drawCircle(x, y, dotRadius2, dotPaint2);
	}

	/**
	 * Same scheme as dot 1, using the third set of fields.
	 */
	private void animateDot3() {
		startPos3 = new DotPosition(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		endPos3 = new DotPosition(random.nextInt(width + 200) - 100, height
				+ dotRadius3 * 2);// 取终点

		ValueAnimator va = ValueAnimator.ofObject(new PositionEvaluator(),
				startPos3, endPos3);

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dotPos3 = (DotPosition) animation.getAnimatedValue();
				postInvalidate();
			}
		});

		va.setDuration(random.nextInt(2000) + 2000);

		va.start();

		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				dotRadius3 = random.nextInt(minRadius) + minRadius;// 更新随机点的半径
				endPos3 = new DotPosition(random.nextInt(width + 200) - 100,
						height + dotRadius3 * 2);
				if (getWindowToken() != null) {
					animateDot3();
				}
			}
		});

	}

	private void drawDot3(Canvas canvas) {
		float x = dotPos3.getX();
		float y = dotPos3.getY();
		dotPaint3.setAlpha(220 - (int)(200*((y/height))));
		canvas.drawCircle(x, y, dotRadius3, dotPaint3);
	}

	/**
	 * Same scheme as dot 1, using the fourth set of fields.
	 */
	private void animateDot4() {
		startPos4 = new DotPosition(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		endPos4 = new DotPosition(random.nextInt(width + 200) - 100, height
				+ dotRadius4 * 2);// 取终点

		ValueAnimator va = ValueAnimator.ofObject(new PositionEvaluator(),
				startPos4, endPos4);

		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dotPos4 = (DotPosition) animation.getAnimatedValue();
				postInvalidate();
			}
		});

		va.setDuration(random.nextInt(2000) + 2000);

		va.start();

		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				dotRadius4 = random.nextInt(minRadius) + minRadius;// 更新随机点的半径
				endPos4 = new DotPosition(random.nextInt(width + 200) - 100,
						height + dotRadius4 * 2);
				if (getWindowToken() != null) {
					animateDot4();
				}
			}
		});

	}

	private void drawDot4(Canvas canvas) {
		float x = dotPos4.getX();
		float y = dotPos4.getY();
		dotPaint4.setAlpha(220 - (int)(200*((y/height))));
		canvas.drawCircle(x, y, dotRadius4, dotPaint4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On the first draw a dot only gets a radius, a placeholder position and a started
		// animation. Because the placeholder is non-null, every later draw paints the dot.
		if (dotPos1 == null) {
			dotRadius1 = random.nextInt(minRadius) + minRadius;
			dotPos1 = new DotPosition(dotRadius1, dotRadius1);
			animateDot1();

		} else {
			drawDot1(canvas);
		}

		if (dotPos2 == null) {
			dotRadius2 = random.nextInt(minRadius) + minRadius;
			dotPos2 = new DotPosition(dotRadius2, dotRadius2);
			animateDot2();

		} else {
			drawDot2(canvas);
		}

		if (dotPos3 == null) {
			dotRadius3 = random.nextInt(minRadius) + minRadius;
			dotPos3 = new DotPosition(dotRadius3, dotRadius3);
			animateDot3();

		} else {
			drawDot3(canvas);
		}

		if (dotPos4 == null) {
			dotRadius4 = random.nextInt(minRadius) + minRadius;
			dotPos4 = new DotPosition(dotRadius4, dotRadius4);
			animateDot4();
		} else {
			drawDot4(canvas);
		}
	}

	/**
	 * Immutable point; the evaluator makes a new one per frame instead of changing an existing
	 * one.
	 */
	class DotPosition {
		private float x;
		private float y;

		public DotPosition(float x, float y) {
			super();
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

	}

	class PositionEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			DotPosition startPos = (DotPosition) startValue;
			DotPosition endPos = (DotPosition) endValue;
			// Linear interpolation: from (100, -20) to (300, 980), fraction 0.5 gives (200, 480).
			float x = startPos.getX() + fraction * (endPos.getX() - startPos.getX());
			float y = startPos.getY() + fraction * (endPos.getY() - startPos.getY());
			
			return new DotPosition(x, y);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only paths started after this use the new size.
		width = getWidth();
		height = getHeight();
	}

}

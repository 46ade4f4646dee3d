/*
 * Animates child Views as dots that fall from near the top centre of the layout to random points
 * below its bottom edge, fading out on the way, over 2 to 4 seconds each. spawnDots adds four dots
 * that loop through animateDot, and each run's end picks a new size and path. spawnDelayedDots
 * adds ten dots that restartDot runs once after 50 ms. Every path reads width and height, which
 * onSizeChanged keeps, so dots started before layout use zero for both.
 */
package com.belteza.timelock.business.screenlock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belteza.wishtime.R;

import java.util.Random;

public class MovPointFrameLayout extends FrameLayout{
	/**
	 * Static, so all instances draw from one generator.
	 */
	static Random random = new Random();

	int width, height;// 动画的屏幕表面尺寸
	/**
	 * Lower bound of the dot size. Sizes run from minDotSize to twice it minus one, so 5 gives 5
	 * to 9 pixels. It must be at least 1, as Random.nextInt needs a positive bound.
	 */
	int minDotSize = 5;
	
	/**
	 * Used only to post delayed runnables.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	private Context context;
	public MovPointFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Only this constructor reads the size from resources; the one-argument constructor keeps
		// 5.
		minDotSize = (int)getResources().getDimension(R.dimen.w5dp);
	}
	public MovPointFrameLayout(Context context) {
		super(context);
		this.context = context;
		// This dot has no background and starts looping at once.
		View dot1 = new View(context);
		dot1.setLayoutParams(new ViewGroup.LayoutParams(0,0));
		this.addView(dot1);
		animateDot(dot1);
	}

	private void animateDot(final View dot) {
		// 圆大小，随机大小
		int dotSize = random.nextInt(minDotSize) + minDotSize;
		dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
		
		// Start x lies within 10 pixels of the centre, and start y between -30 and -11, above the
		// top. End x reaches up to 100 pixels past either side, and end y is two dot sizes below
		// the bottom, so the dot leaves the view.
		DotPoint startPoint = new DotPoint(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		DotPoint endPoint = new DotPoint(random.nextInt(width + 200) - 100,
				height + dotSize*2);// 随便取宽度

		ObjectAnimator alpha = ObjectAnimator.ofFloat(dot, "alpha", 1f, 0f);
		ObjectAnimator moveX = ObjectAnimator.ofFloat(dot, "translationX",
				startPoint.getX(), endPoint.getX());
		ObjectAnimator moveY = ObjectAnimator.ofFloat(dot, "translationY",
				startPoint.getY(), endPoint.getY());

		AnimatorSet set = new AnimatorSet();
		set.playTogether(alpha, moveX, moveY);
		// Each run lasts 2000 to 3999 ms.
		set.setDuration(random.nextInt(2000) + 2000);

		set.start();

		// Added after start, but it still fires at the end. Each end re-randomises and reruns, so
		// the dot loops until the layout leaves its window. Dots added GONE become visible only
		// after their first run ends.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dot.setVisibility(View.VISIBLE);
				if (getWindowToken() != null) {
					animateDot(dot);
				}
			}
		});
	}
	private void restartDot(final View dot) {
		// Same path and timing as animateDot, but the dot is shown first and no end listener is
		// added, so it runs once.
		dot.setVisibility(View.VISIBLE);
		// 圆大小，随机大小
		int dotSize = random.nextInt(minDotSize) + minDotSize;
		dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
		
		DotPoint startPoint = new DotPoint(random.nextInt(20) + width / 2 - 10,
				random.nextInt(20) - 30);// 起始位置
		DotPoint endPoint = new DotPoint(random.nextInt(width + 200) - 100,
				height + dotSize*2);// 随便取宽度

		ObjectAnimator alpha = ObjectAnimator.ofFloat(dot, "alpha", 1f, 0f);
		ObjectAnimator moveX = ObjectAnimator.ofFloat(dot, "translationX",
				startPoint.getX(), endPoint.getX());
		ObjectAnimator moveY = ObjectAnimator.ofFloat(dot, "translationY",
				startPoint.getY(), endPoint.getY());

		AnimatorSet set = new AnimatorSet();
		set.playTogether(alpha, moveX, moveY);
		set.setDuration(random.nextInt(2000) + 2000);

		set.start();
	}
	public void spawnDots(){
		// Four dots, hidden until their first run ends.
		for(int i = 0; i < 4; i ++){
			View dot = new View(context);
			//set dotSize
			int dotSize = random.nextInt(minDotSize) + minDotSize;
			dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
			//set bg
			dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dot_pink_bg));
			dot.setVisibility(View.GONE);
			//add
			addView(dot);
			//animate
			animateDot(dot);
		}
	}
	/**
	 * 延时加入
	 */
	public void spawnDelayedDots(){
		for(int i = 0; i < 10;i ++){
			final View dot = new View(context);
			//set dotSize
			int dotSize = random.nextInt(minDotSize) + minDotSize;
			dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
			//set bg
			dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_dot_pink_bg));
			dot.setVisibility(View.GONE);
			//add
			addView(dot);
			//animate
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					restartDot(dot);
				}
			}, 50);
		}
	}
	/**
	 * Immutable x and y pair for the start or end of a path.
	 */
	class DotPoint {
		private float x;
		private float y;

		public DotPoint(float x, float y) {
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored for the next path computed; animations already running keep their old end points.
		width = getWidth();
		height = getHeight();
	}

}

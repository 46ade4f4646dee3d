/*
 * Hosts two children and flips between them with a 300 ms 3D turn about the vertical axis. flip
 * starts FlipAnimation unless one is already running, and the animation rotates the whole layout.
 * When interpolated time first reaches one half, the animation calls swapViews, which hides one
 * child and shows the other. When the animation ends, the listener clears animating and toggles
 * flipped, which reverses the direction of the next turn. firstShown, flipped and animating are
 * shared by the layout and its inner animation class.
 */
package com.belteza.timelock.business.screenlock.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Flip翻转的布局效果：仅支持两个子View
 * 
 */
public class FlipLayout extends FrameLayout implements Animation.AnimationListener{
	public interface ViewEventCallback {
	}

	private FlipAnimation flipAnimation;
	/**
	 * Static, so every instance shares one decelerating interpolator.
	 */
	private static final Interpolator interpolator = new DecelerateInterpolator();

	/**
	 * 维护一个View状态变量
	 */
	private boolean firstShown;
	/**
	 * Toggled after each completed flip; it selects the turn direction in applyTransformation.
	 */
	private boolean flipped;
	private boolean animating;

	private ViewEventCallback viewEventCallback;

	private View firstView;
	private View secondView;

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAnimation();
	}

	public FlipLayout(final Context context) {
		super(context);

		initAnimation();
	}

	private void initAnimation() {
		flipAnimation = new FlipAnimation();
		flipAnimation.setAnimationListener(this);
		flipAnimation.setInterpolator(interpolator);
		flipAnimation.setDuration(300);
	}

	/**
	 * Does nothing unless both children exist. The first swap hides the first child and shows the
	 * second, and each later swap reverses that.
	 */
	private void swapViews() {
		if (firstView != null && secondView != null) {
			if (firstShown) {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.GONE);
			} else {
				firstView.setVisibility(View.GONE);
				secondView.setVisibility(View.VISIBLE);
			}
			firstShown = !firstShown;
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	public void toggleFlipped() {
		flipped = !flipped;
	}

	public void flip() {
		if (!isAnimating()) {
			setAnimating(true);
			// Clears the midpoint flag so this run swaps the children once more.
			flipAnimation.resetMidpoint();
			startAnimation(flipAnimation);
		}
	}

	public ViewEventCallback getViewEventCallBack() {
		return viewEventCallback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		setAnimating(false);
		// Toggling here, after the turn has finished, makes the next flip rotate back the other
		// way.
		toggleFlipped();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		setAnimating(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		final int count = getChildCount();
		// Fewer than two children is allowed: getChildAt then returns null, and swapViews does
		// nothing.
		if (count > 2) {
			throw new IllegalStateException(
					"FlipLayout can host only two direct children");
		}

		firstView = getChildAt(0);
		secondView = getChildAt(1);
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public void setViewEventCallBack(ViewEventCallback viewEventCallback) {
		this.viewEventCallback = viewEventCallback;
	}

	/**
	 * The flip animation, rotating around the center point of the
	 * FlipLayout. The amount of rotation is set in the applyTransformation
	 * method and depends on the interpolated time; the two views are swapped
	 * at the midpoint.
	 */
	public class FlipAnimation extends Animation {
		private Camera camera;

		private float pivotX;
		private float pivotY;

		private boolean midpointReached;

		public FlipAnimation() {
			// Keeps the last transformation applied after the animation ends.
			setFillAfter(true);
		}

		public void resetMidpoint() {
			midpointReached = false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The angle comes to -180 × interpolatedTime, or the positive value once flipped: at
			// 0.25 the view is at -45 degrees.
			final double radians = Math.PI * interpolatedTime;
			float degrees = -(float) (180.0 * radians / Math.PI);
			if (flipped)
				degrees = -degrees;

			if (interpolatedTime >= 0.5f) {// 第二个View
				// Past the midpoint the angle is moved by 180 degrees so the newly shown child
				// faces the viewer. At 0.75 unflipped, -135 - 180 = -315, the same as 45. At 1.0
				// the angle reaches -360, flat again.
				if (flipped)
					degrees += 180.f;
				else
					degrees -= 180.f;

				// The flag limits the swap to one call per run, since every later frame also
				// passes 0.5.
				if (!midpointReached) {
					swapViews();

					midpointReached = true;
				}
			}

			final Matrix matrix = t.getMatrix();

			camera.save();
			{
				// Moves the view away from the camera by up to 150 at the midpoint, where sin is
				// 1, and back to 0 at both ends.
				camera.translate(0.0f, 0.0f, (float) (150.0 * Math.sin(radians)));
				camera.rotateX(0.0f);
				camera.rotateY(degrees);
				camera.rotateZ(0.0f);
				camera.getMatrix(matrix);
			}
			camera.restore();

			// Shifting the pivot to the origin before the turn and back after it makes the turn
			// happen about the centre, not the top-left corner.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			// Each initialize creates a new Camera. The pivot uses integer division, so a width of
			// 101 gives 50.
			super.initialize(width, height, parentWidth, parentHeight);

			camera = new Camera();
			pivotX = width / 2;
			pivotY = height / 2;
		}
	}
}

/*
 * Moves a view by a fixed offset, either by rewriting its layout margins or by running this
 * zero-duration translate animation, which stays applied afterwards. In animation mode a setter
 * stores the target offsets and starts the animation. initialize then resolves the offsets into
 * pixel deltas, and applyTransformation applies them. The ready flag lets only one request start
 * until applyTransformation runs, and calls made in between are dropped.
 */
package fr.ixrerel.tools;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewTranslator extends Animation {

	private View view;

	private float mToXValue = 0.0f;
	private float mToYValue = 0.0f;
	private float mToYDelta;
	private float mToXDelta;

	/**
	 * Cleared when an animation starts and set again by applyTransformation.
	 */
	private boolean ready = true;
	/**
	 * When true, the setters change margins instead of animating.
	 */
	private boolean marginMode = false;

	public ViewTranslator(View view) {
		this.view = view;

		// Zero duration makes the offset apply at once, and fill-after keeps it after the
		// animation ends.
		setDuration(0);
		setFillAfter(true);
	}

	public void setMarginMode(boolean mode) {
		marginMode = mode;
	}

	public void setTranslateY(float toY) {
		if (marginMode) {
			// The cast requires MarginLayoutParams. The bottom margin is the negated top margin,
			// so toY 20.7 gives 20 and -20 after int truncation.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			params.topMargin = (int) toY;
			params.bottomMargin = (int) -toY;
			view.setLayoutParams(params);
		} else {
			if (ready) {
				// Only the Y target changes; the X target keeps its previous value, and both are
				// applied.
				this.mToYValue = toY;
				view.setAnimation(this);
				view.startAnimation(this);
				ready = false;
			}
		}
	}
	
	public void setTranslateX(float toX) {
		if (marginMode) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			params.leftMargin = (int) toX;
			params.rightMargin = (int) -toX;
			view.setLayoutParams(params);
		} else {
			if (ready) {
				this.mToXValue = toX;
				view.setAnimation(this);
				view.startAnimation(this);
				ready = false;
			}
		}
	}

	public void setTranslate(float toX, float toY) {
		if (marginMode) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
					.getLayoutParams();
			params.topMargin = (int) toY;
			params.bottomMargin = (int) -toY;
			params.leftMargin = (int) toX;
			params.rightMargin = (int) -toX;
			view.setLayoutParams(params);
		} else {
			if (ready) {
				this.mToXValue = toX;
				this.mToYValue = toY;
				view.setAnimation(this);
				view.startAnimation(this);
				ready = false;
			}
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ready = true;
		// The full offset is applied at every interpolated time, so the view jumps rather than
		// slides.
		t.getMatrix().setTranslate(mToXDelta, mToYDelta);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// ABSOLUTE returns the value unchanged, so the stored offsets are used directly as pixels.
		mToYDelta = resolveSize(Animation.ABSOLUTE, mToYValue, height,
				parentHeight);
		mToXDelta = resolveSize(Animation.ABSOLUTE, mToXValue, width,
				parentWidth);
	}
}

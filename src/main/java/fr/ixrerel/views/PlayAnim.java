/*
 * A playing indicator in which each of four stick views repeatedly scales vertically to a random
 * height, and each new animation starts from where the last one ended. play starts or resumes the
 * chains, pause sets a shared paused flag that PausableScaleAnimation honours by freezing its
 * progress, and stop clears the animations and hides the view. The sticks are looked up lazily, so
 * the methods check for a null array first.
 */
package fr.ixrerel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import fr.ixrerel.R;

/**
 * Animated "playing" indicator made of four randomly scaling sticks
 */
public class PlayAnim extends LinearLayout {
	
	private static final int MIN_ANIM_DURATION = 200;
	private static final int MAX_ANIM_DURATION = 300;
	private boolean paused = false;
	private View[] sticks;

	public PlayAnim(Context context) {
		super(context);
	}
	
	public PlayAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public PlayAnim(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void createSticks() {
		sticks = new View[] {
			findViewById(R.id.anim_stick1),
			findViewById(R.id.anim_stick2),
			findViewById(R.id.anim_stick3),
			findViewById(R.id.anim_stick4)
		};
	}
	
	/**
	 * This returns false until the sticks are found, and true if any stick has an animation
	 * attached.
	 */
	private boolean isAnimated() {
		return sticks != null && (sticks[0].getAnimation() != null
				|| sticks[1].getAnimation() != null
				|| sticks[2].getAnimation() != null
				|| sticks[3].getAnimation() != null);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Sticks are created lazily here, or by play() when this never ran.
		if (visibility == View.VISIBLE && sticks == null) 
			createSticks();
		super.setVisibility(visibility);
	}
	
	private void addAnimations() {
		for (int i=0; i<sticks.length; i++) {
			addAnimation(sticks[i], 0);
		}
	}
	
	private void removeAnimations() {
		for (int i=0; i<sticks.length; i++) {
			sticks[i].clearAnimation();
		}
	}
	
	private void resumeAnimations() {
		PausableScaleAnimation anim;
		for (int i=0; i<sticks.length; i++) {
			if (sticks[i]==null)
				return;
			anim = (PausableScaleAnimation) sticks[i].getAnimation();
			if (anim != null) {
				anim.resume();
			}
		}
		paused = false;
	}

	public void stop() {
		if (getVisibility() == View.VISIBLE && isAnimated()) {
			removeAnimations();
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * This only sets the flag. Each running animation freezes when the next one in its chain
	 * starts and sees the flag.
	 */
	public void pause() {
		if (getVisibility() != View.VISIBLE)
			setVisibility(View.VISIBLE);
		if (isAnimated() && !paused) {
			paused = true;
		}
	}
	
	public void play() {
		if (getVisibility() == View.GONE)
			setVisibility(View.VISIBLE);
		// A view that was never made visible through setVisibility has no sticks yet.
		if (sticks == null)
			createSticks();
		// With no animation attached, a stale paused flag is cleared and fresh chains start from
		// height 0.
		if (!isAnimated()) {
			if (paused) {
				paused = false;
			}
			addAnimations();
		}
		if (paused)
			resumeAnimations();
	}
	
	private void addAnimation(final View v, final float oldValue) {
		// The Y scale goes from the previous end to a random value in [0,1) while X stays 1. The
		// pivot is at the bottom centre, so sticks grow upward. Durations fall in [200,300): a
		// random draw of 0.4 gives 120, which is raised to 200.
		final float newValue = (float) Math.random();
		final PausableScaleAnimation anim = new PausableScaleAnimation(1f, 1f, oldValue, newValue, 
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1);
		anim.setInterpolator(new AccelerateDecelerateInterpolator(getContext(), null));
		anim.setDuration((long) Math.max(MIN_ANIM_DURATION, Math.random()*MAX_ANIM_DURATION));
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (paused && !anim.isPaused()) {
					anim.pause();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Each end starts the next animation from this end value, so a chain runs until
				// the animation is cleared.
				addAnimation(v, newValue);
			}
		});
		v.setAnimation(anim);
		anim.start();
	}
	
	private class PausableScaleAnimation extends ScaleAnimation {

		public PausableScaleAnimation(float fromX, float toX, float fromY,
				float toY, int pivotXType, float pivotXValue, int pivotYType,
				float pivotYValue) {
			super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType,
					pivotYValue);
		}

		private long mElapsedAtPause = 0;
		private boolean mPaused = false;

		@Override
		public boolean getTransformation(long currentTime,
				Transformation outTransformation) {
			// On the first paused frame, the elapsed time is recorded. Later frames keep moving
			// the start time forward so progress stays frozen. After resume, the shifted start
			// time lets the animation continue where it stopped.
			if (mPaused && mElapsedAtPause == 0) {
				mElapsedAtPause = currentTime - getStartTime();
			}
			if (mPaused)
				setStartTime(currentTime - mElapsedAtPause);
			return super.getTransformation(currentTime, outTransformation);
		}

		public void pause() {
			// Resetting to 0 makes the next frame measure the elapsed time afresh.
			mElapsedAtPause = 0;
			mPaused = true;
		}
		
		public boolean isPaused() {
			return mPaused;
		}

		public void resume() {
			mPaused = false;
		}
	}
}

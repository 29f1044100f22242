/*
 * ScrollView that only scrolls on mostly vertical drags and reports scroll offsets and reaching
 * the bottom to optional listeners. onTouchEvent adds up finger travel on each axis from
 * ACTION_DOWN. It ignores moves until the vertical travel reaches the paging touch slop and is at
 * least the horizontal travel. Once it scrolls, it asks the parent not to intercept touches until
 * the gesture ends. onScrollChanged forwards each offset to the ScrollListener and calls
 * CustomScrollEnded when the last child's bottom meets the visible bottom exactly.
 */
package fr.ixrerel.views;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private CustomScrollEnded listenerEnd;

	private ScrollListener scrollListener;

	/**
	 * True from the first accepted move until up or cancel, marking that parent interception is
	 * disabled.
	 */
	private boolean scrolling = false;

	/**
	 * Paging touch slop in pixels, scaled for the screen.
	 */
	private int slop;

	/**
	 * Absolute travel on each axis since ACTION_DOWN, plus the last touch point.
	 */
	private float xDistance, yDistance, lastX, lastY;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
		slop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration
				.get(context));
	}

	public interface CustomScrollEnded {
		public void scrollEnded();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean res = false;

		final float curX, curY;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Resets the travel totals for a new gesture.
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			res = super.onTouchEvent(ev);

			break;

		case MotionEvent.ACTION_MOVE:

			curX = ev.getX();
			curY = ev.getY();

			// Absolute steps add up, so moving 10 px down and then 10 px up counts as 20.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;

			// Returning false skips super, so a drag with x travel 30 and y travel 25 does not
			// scroll.
			if (xDistance > yDistance || yDistance < slop)
				return false;

			// Only the first accepted move disables parent interception.
			if (!scrolling) {
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);

				scrolling = true;
			}

			res = super.onTouchEvent(ev);

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// Lets the parent intercept again once the finger lifts or the gesture is cancelled.
			if (scrolling) {
				scrolling = false;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(false);
			}

			res = super.onTouchEvent(ev);

			break;
		default:

			res = super.onTouchEvent(ev);
			break;
		}

		return res;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null)
			scrollListener.onScroll(l, t);

		if (listenerEnd != null) {
			// Compares against the last child; with no children there is nothing to check.
			View view = getChildAt(getChildCount() - 1);
			if (view == null)
				return;

			// Child bottom 1500, height 800 and scrollY 700 give 0, so the callback fires, and it
			// can fire again on any later change that lands at 0.
			int diff = (view.getBottom() - (getHeight() + getScrollY()));

			if (diff == 0) {
				listenerEnd.scrollEnded();
			}
		}
	}

	public CustomScrollEnded getListenerEnd() {
		return listenerEnd;
	}

	public void setListenerEnd(CustomScrollEnded listenerEnd) {
		this.listenerEnd = listenerEnd;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public static interface ScrollListener {
		public void onScroll(int l, int t);
	}

}

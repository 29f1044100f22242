/*
 * Makes AdapterLinearLayout a horizontal strip that scrolls by moving its own scroll offset. A
 * gesture detector sees every touch and claims the gesture once a move is mostly horizontal. Drags
 * move the offset by the scroll distance, and flings go to an OverScroller that computeScroll
 * advances each frame. Every scrollTo goes through clamp, so the offset stays between 0 and the
 * end of the last child.
 */
package fr.ixrerel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Horizontal list that scrolls by drag and fling; one child per adapter item.
 */
public class HorizontalListView extends AdapterLinearLayout {

	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Set once a scroll turns mostly horizontal and cleared on up or cancel. While it is true,
	 * this view intercepts touches from its children and the scroll and fling handlers act.
	 */
	private boolean dragging = false;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the orientation the parent constructor read from XML.
		orientation = LinearLayout.HORIZONTAL;
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling still running.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly horizontal move takes the gesture away from the items and the parent.
				if (!dragging && e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					dragging = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					// distanceX is the previous x minus the current x, so a finger moving left
					// gives a positive value and raises the offset.
					scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				}
				return dragging;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (dragging) {
					// The velocity is negated because a fling to the right must lower the offset.
					// The fling is bounded to 0 through maxScroll.
					scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
				return dragging;
			}
		});
	}

	private int maxScroll() {
		if (getChildCount() == 0) {
			return 0;
		}
		View last = getChildAt(getChildCount() - 1);
		// Example: the last child's right edge at 900, right padding 10 and width 400 give 510.
		// Content narrower than the view gives 0.
		return Math.max(0, last.getRight() + getPaddingRight() - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, including those the items handle.
		gestureDetector.onTouchEvent(ev);
		boolean handled = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging starts, the rest of the gesture is taken from the children, so pressing on
		// an item does not end in a click.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch that reaches it so the gesture keeps coming to this view; the
		// detector has already seen the event.
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs while a fling is in progress; each step clamps the new offset and schedules the
		// next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the offset valid when the items shrink.
		scrollTo(clamp(getScrollX()), 0);
	}

}

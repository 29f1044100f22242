package fr.ixrerel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.ixrerel.application.IxreRel;

/**
 * 
 * ListView that detects the end by notifying an onEndOfListListener when last
 * visible position is equal to last item.
 */
public class CustomRefreshableListView extends ListView {

	public static interface OnEndOfListListener {

		public void onEndOfList(CustomRefreshableListView listView, Object lastItem);
	}

	private OnEndOfListListener onEndOfListListener;

	/**
	 * A flag that is set when the end is reached, reset every dataset changes
	 */
	private boolean hasWarned;
	
	/**
	 * A flag that is set when the scrolling is made by user gesture
	 */
	private boolean humanlyScrolled;

	public CustomRefreshableListView(Context context, AttributeSet attrs) {

		super(context, attrs);

		init();
	}

	public CustomRefreshableListView(Context context, AttributeSet attrs,
			int defaultStyle) {

		super(context, attrs, defaultStyle);

		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		// Only called above API 10, where setMotionEventSplittingEnabled exists.
		if (IxreRel.sdk > Build.VERSION_CODES.GINGERBREAD_MR1) {
			/**
			 * Touch events are not split between child views.
			 */
			setMotionEventSplittingEnabled(false);
		}

		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag marks the scroll as made by the user; fling keeps the flag
				// and idle clears it.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					humanlyScrolled = true;
				} else if(scrollState == SCROLL_STATE_IDLE) {
					humanlyScrolled = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires once per dataset, only for user scrolls and only when the last item is
				// visible.
				if (onEndOfListListener != null && !hasWarned && humanlyScrolled
						&& view.getLastVisiblePosition() == totalItemCount - 1) {
					// The flag is set even when no callback runs because the last item is null.
					hasWarned = true;
					Object lastItem = view.getItemAtPosition(totalItemCount - 1);
					// With an empty list totalItemCount - 1 is -1, so lastItem is passed as null
					// in that case.
					if (lastItem != null || totalItemCount == 0){
						onEndOfListListener.onEndOfList(CustomRefreshableListView.this,lastItem);
					}
				}
			}
			
		});
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		// A data change allows the end-of-list callback to fire again.
		hasWarned = false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter also allows the callback to fire again.
		hasWarned = false;
	}

	public void setOnEndOfListListener(OnEndOfListListener onEndOfListListener) {
		this.onEndOfListListener = onEndOfListListener;
	}

}

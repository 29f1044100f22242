/*
 * Builds one child view per adapter item, with no recycling, and stacks them in one row or column.
 * A data set observer rebuilds all children whenever the adapter reports a change. onMeasure adds
 * up child sizes along the stacking direction, and onLayout places the children back to back from
 * the padding corner. Each child's click goes through performItemClick, so the standard
 * AdapterView item click listener receives taps.
 */
package fr.ixrerel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Non-scrolling list: one child per adapter item, stacked along android:orientation (vertical by
 * default). Meant to sit inside a scroll container.
 */
public class AdapterLinearLayout extends AdapterView<ListAdapter> {

	/**
	 * Protected so that a subclass can force a direction after construction. It is read on every
	 * measure and layout, so a change applies on the next layout pass.
	 */
	protected int orientation;

	private ListAdapter adapter;

	/**
	 * Both notifications rebuild every child from scratch; there is no partial update.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public AdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only one attribute is requested, so index 0 in getInt refers to it. Vertical is the
		// default when the attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.orientation });
		orientation = a.getInt(0, LinearLayout.VERTICAL);
		a.recycle();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from rebuilding this view. A null adapter
		// leaves the view with no children.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	/**
	 * Selection is not supported: no view is ever reported as selected, and setSelection does
	 * nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void rebuild() {
		// Passes null as convertView for every position, so no existing view is handed back to the
		// adapter for reuse.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			// A null view for a position leaves that item out, and the next item takes its place
			// in the stack.
			if (child == null) {
				continue;
			}
			// Captures the index so each listener reports its own position and looks up the item
			// id at click time.
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			LayoutParams params = child.getLayoutParams();
			// Index -1 appends the child. The true flag skips a layout request per child, because
			// a single requestLayout follows the loop.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean vertical = orientation == LinearLayout.VERTICAL;
		int padW = getPaddingLeft() + getPaddingRight();
		int padH = getPaddingTop() + getPaddingBottom();
		// An UNSPECIFIED spec lets a child take any length along the stacking direction. Only the
		// cross axis uses the parent's spec minus padding.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int length = 0;
		int thickness = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// Children are measured freely along the stacking direction.
			if (vertical) {
				child.measure(getChildMeasureSpec(widthMeasureSpec, padW, lp.width), getChildMeasureSpec(unspecified, 0, lp.height));
				length += child.getMeasuredHeight();
				thickness = Math.max(thickness, child.getMeasuredWidth());
			} else {
				child.measure(getChildMeasureSpec(unspecified, 0, lp.width), getChildMeasureSpec(heightMeasureSpec, padH, lp.height));
				length += child.getMeasuredWidth();
				thickness = Math.max(thickness, child.getMeasuredHeight());
			}
		}
		// Example: vertical, children 100 and 60 px tall and 200 and 150 px wide, 8 px padding on
		// every side. Width is 200+16=216 and height is 160+16=176, before resolveSize fits them
		// to the parent's specs.
		int width = vertical ? thickness + padW : length + padW;
		int height = vertical ? length + padH : thickness + padH;
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout margins and gravity are ignored. Each visible child starts where the previous one
		// ended, moving by its measured height or width.
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(x, y, x + w, y + h);
			if (orientation == LinearLayout.VERTICAL) {
				y += h;
			} else {
				x += w;
			}
		}
	}

}

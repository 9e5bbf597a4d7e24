/*
 * Expansion stays off until setExpanded(true) is called. The flag is read on every measure, so a
 * change takes effect at the next layout pass.
 */
package com.braribex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, when expanded, is as tall as all its cells, so it can sit inside a scroll view
 * without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expanded;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// The largest size a MeasureSpec holds: the grid measures all of its rows.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST));
			// Writing the measured height into the layout params makes the parent give the grid
			// the full height of its rows. getLayoutParams must not be null here, so the grid has
			// to be inside a parent when it is measured.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

/*
 * Owns the pager's page-change callbacks. onFinishInflate takes the first child as the pager and
 * listens to it; after that, each selected page goes to an optional handler, and each scroll step
 * redraws the frame.
 */
package com.braribex.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager, its first child in the layout, and lets the neighbouring pages show beside
 * it. Each selected page number goes to the handler as Message.what.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private Handler handler;

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With clipping off, children may draw outside their bounds, so pages drawn past the
		// pager's edges stay visible.
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The cast throws ClassCastException if the layout's first child is not a ViewPager, so
		// the pager must be listed first.
		pager = (ViewPager) getChildAt(0);
		// The pager reports a change of page, the first setCurrentItem away from page 0 included.
		pager.setOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onPageSelected(int position) {
		// Without a handler, selections are dropped; only pages selected after setHandler reach
		// it.
		if (handler != null) {
			handler.sendEmptyMessage(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The neighbouring pages lie outside the pager's bounds: redraw them as it scrolls.
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

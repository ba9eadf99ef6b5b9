/*
 * ScrollView that reports its vertical scroll offset to an OnScrolledListener and takes over only
 * those touch gestures that move more vertically than horizontally, leaving horizontal drags to
 * its children. Each constructor installs a no-op listener and then calls init. init builds the
 * gesture detector that onInterceptTouchEvent consults.
 */
package com.beldarel.eyesapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PagerScrollView extends ScrollView {

	private OnScrolledListener listener;
	private GestureDetector mGestureDetector;

	public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listener = new OnScrolledListener() {
			@Override
			public void scroll(int scrollY) {
			}
		};
		init();
	}

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listener = new OnScrolledListener() {
			@Override
			public void scroll(int scrollY) {
			}
		};
		init();
	}

	public PagerScrollView(Context context) {
		super(context);
		listener = new OnScrolledListener() {
			@Override
			public void scroll(int scrollY) {
			}
		};
		init();
	}

	private void init() {
		mGestureDetector = new GestureDetector(getContext(),
				new YScrollDetector());
		// A zero fading edge length draws no edge fade at the top or bottom while scrolling.
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both must agree, so the ScrollView must want the event and the detector must report a
		// scroll; the && short-circuits, so the detector only sees events the ScrollView would
		// intercept.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		listener.scroll(this.getScrollY());
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setListener(OnScrolledListener listener) {
		this.listener = listener;
	}

	// 仅在纵向滑动时拦截，横向滑动交给子View处理
	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Vertical wins ties: distanceX 10 and distanceY 4 returns false, so the child keeps a
			// mostly horizontal drag, while 5 and 5 returns true.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}

	}

}

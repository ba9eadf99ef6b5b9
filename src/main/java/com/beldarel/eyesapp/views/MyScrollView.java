/*
 * ScrollView that reports its vertical scroll offset to an OnScrolledListener each time its scroll
 * position changes.
 */
package com.beldarel.eyesapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	/**
	 * Starts as a no-op so onScrollChanged can call it before any listener is set.
	 */
	private OnScrolledListener listener=new OnScrolledListener() {
		@Override
		public void scroll(int scrollY) {
		}
	};

	public MyScrollView(Context context) {
		super(context);
		
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Reports the already updated getScrollY(), and does so before the superclass handling
		// runs.
		listener.scroll(this.getScrollY());
		super.onScrollChanged(l, t, oldl, oldt);
	}	
	
	public void setListener(OnScrolledListener listener){
		this.listener=listener;
	}

}

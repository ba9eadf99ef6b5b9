/*
 * Reports the vertical scroll offset on each change and checks whether the first child's bottom
 * has been reached.
 */
package com.beldarel.eyesapp.views.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every vertical scroll position, and reaching the bottom, to a listener.
 */
public class MyScrollViewPerson extends ScrollView {

    public interface OnScrollListener {
        void onScrollchanged(int scrollY);

        /** Called when the content is scrolled to its bottom. */
        void onEnd();
    }

    private OnScrollListener onScrollListener;

    public MyScrollViewPerson(Context context) {
        super(context);
    }

    public MyScrollViewPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewPerson(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        // Only the vertical offset t is passed on; the horizontal one is dropped.
        onScrollListener.onScrollchanged(t);
        // Example: a 800 px view over a 2000 px child reaches the end at t >= 1200. onEnd is
        // called again on every later change that still meets this.
        if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
            onScrollListener.onEnd();
        }
    }
}

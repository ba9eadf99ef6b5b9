// Stand-in for SwipyRefreshLayout, which no registry serves: the support SwipeRefreshLayout
// (pull at the top), plus a pull up past the end of its content reported as BOTTOM.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private OnRefreshListener listener;
    /** How far the finger must travel up past the end, as the pull at the top needs. */
    private final float pullDistance;
    /** Where the finger was when the content could no longer scroll down; NaN until then. */
    private float bottomStartY = Float.NaN;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(() -> listener.onRefresh(SwipyRefreshLayoutDirection.TOP));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The spinner is child 0; the content is the last child.
        View content = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                bottomStartY = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(bottomStartY) && !content.canScrollVertically(1)) {
                    bottomStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bottomStartY - ev.getY() > pullDistance && listener != null) {
                    listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                }
                bottomStartY = Float.NaN;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

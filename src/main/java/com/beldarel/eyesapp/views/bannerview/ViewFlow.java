/*
 * Pages through adapter views horizontally with its own scrolling. The current view always sits at
 * x 0, and each loaded neighbour sits one view width per position away. Dragging changes scrollX,
 * and snapTo animates scrollX to -width, 0 or +width through the Scroller. When the animation
 * ends, computeScroll shifts mCurrent, resets scrollX to 0 and reloads views, so the picture does
 * not jump. mLoaded and mCurrent together decide both which children exist and where
 * positionChildren places them. The optional auto-flow timer only advances, and it pauses while
 * the user touches the view.
 */
package com.beldarel.eyesapp.views.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's views one at a time, side by side horizontally; a swipe (or the auto-flow
 * timer) moves to the next or previous one. Views of the mSideBuffer positions on each side of
 * the current one are kept loaded.
 */
public class ViewFlow extends AdapterView<Adapter> {

    /**
     * Length of every snap animation, in milliseconds.
     */
    private static final int SNAP_DURATION = 400;
    /**
     * Fling threshold in pixels per second, compared with the velocity tracker's x velocity.
     */
    private static final int FLING_VELOCITY = 600;

    private Adapter mAdapter;
    private int mCurrent;
    /**
     * Number of neighbours kept loaded on each side; setmSideBuffer keeps it at least 1.
     */
    private int mSideBuffer = 1;
    /** Loaded children by adapter position. */
    private final SparseArray<View> mLoaded = new SparseArray<View>();

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /** Direction of the running snap: -1, 0 or 1. */
    private int mSnapDirection;

    private long mTimeSpan = 3000;
    /**
     * Remembers that auto flow was started, so reattaching to a window restarts it.
     */
    private boolean mAutoFlow;
    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only while a next view exists; at the last view it waits and checks again
            // next period rather than wrapping.
            if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
                snapTo(1);
            }
            // Reposts itself each time, so the timer runs until the callbacks are removed.
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Any running snap is dropped and all children are cleared before mCurrent is set back to
        // 0, so no old view survives a new adapter.
        mScroller.forceFinished(true);
        mSnapDirection = 0;
        mLoaded.clear();
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mCurrent = 0;
        loadViews();
    }

    @Override
    public View getSelectedView() {
        return mLoaded.get(mCurrent);
    }

    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mSnapDirection = 0;
        scrollTo(0, 0);
        // The position is used as given; loadViews limits the loaded range to 0..count-1.
        mCurrent = position;
        loadViews();
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = Math.max(1, sideBuffer);
        loadViews();
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** (Re)starts moving to the next view every mTimeSpan ms. */
    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first keeps repeated starts from queuing two runnables.
        removeCallbacks(mFlowRunnable);
        postDelayed(mFlowRunnable, mTimeSpan);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer while detached; mAutoFlow is kept for the restart in onAttachedToWindow.
        removeCallbacks(mFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    /** Keeps children for positions mCurrent - mSideBuffer .. mCurrent + mSideBuffer. */
    private void loadViews() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Example: mCurrent 0, mSideBuffer 1 and 5 items give first 0 and last 1; mCurrent 4 gives
        // 3..4.
        int first = Math.max(0, mCurrent - mSideBuffer);
        int last = Math.min(count - 1, mCurrent + mSideBuffer);
        List<View> recycled = new ArrayList<View>();
        // Walking backwards keeps the indexes of the remaining entries valid while removeAt shifts
        // later ones down.
        for (int i = mLoaded.size() - 1; i >= 0; i--) {
            int position = mLoaded.keyAt(i);
            if (position < first || position > last) {
                View child = mLoaded.valueAt(i);
                removeViewInLayout(child);
                recycled.add(child);
                mLoaded.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mLoaded.get(position) != null) {
                continue;
            }
            // Views dropped from the range are offered to the adapter as convertView for the newly
            // needed positions.
            View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            View child = mAdapter.getView(position, convertView, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Views without layout params fill the whole ViewFlow.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            mLoaded.put(position, child);
            // Before the first layout the width is 0, so measuring waits for onMeasure.
            if (getWidth() > 0) {
                child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            }
        }
        // Placed at once, so a finished swipe shows no frame with the old positions.
        positionChildren(getWidth());
        // The layout request and invalidate let the new children be measured again and drawn.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The height spec is passed through with its own mode; only the width is forced to the
        // full width.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With a non-exact height, the tallest child sets the height.
        setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionChildren(r - l);
    }

    private void positionChildren(int width) {
        for (int i = 0; i < mLoaded.size(); i++) {
            View child = mLoaded.valueAt(i);
            // Example: width 1080, mCurrent 3 and position 2 give left -1080, so the previous view
            // lies just left of the one at x 0.
            int left = (mLoaded.keyAt(i) - mCurrent) * width;
            child.layout(left, 0, left + width, child.getMeasuredHeight());
        }
    }

    /** Scrolls one view width in direction (1 next, -1 previous, 0 back to the current one). */
    private void snapTo(int direction) {
        mSnapDirection = direction;
        // Targets are relative to the current view at x 0: 1080 for next and -1080 for previous
        // when the width is 1080, and 0 to return.
        int target = direction * getWidth();
        mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        } else if (mSnapDirection != 0) {
            mCurrent += mSnapDirection;
            mSnapDirection = 0;
            scrollTo(0, 0);
            loadViews();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch during a running snap takes the gesture at once and commits the snap
                // first.
                mDragging = !mScroller.isFinished();
                if (mDragging) {
                    finishSnap();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a mostly horizontal move beyond the touch slop starts a drag, and the
                // parent is then kept from taking the gesture.
                if (dx > mTouchSlop && dx > dy) {
                    mDragging = true;
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            // Up, cancel and other actions end the interception.
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    /** Ends a running snap at once, so a new drag starts from a resting position. */
    private void finishSnap() {
        mScroller.forceFinished(true);
        if (mSnapDirection != 0) {
            mCurrent += mSnapDirection;
            // Keeps the same picture while rebasing on the new current view. Example: a next-snap
            // stopped at scrollX 700 with width 1080 becomes mCurrent+1 at scrollX -380.
            scrollTo(getScrollX() - mSnapDirection * getWidth(), 0);
            mSnapDirection = 0;
            loadViews();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an adapter or a laid-out width there is nothing to page, so touches are
        // declined.
        if (mAdapter == null || getWidth() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                finishSnap();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // The auto-flow timer is stopped for the whole touch and restarted on up or
                // cancel.
                removeCallbacks(mFlowRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left makes mLastX - x positive, which raises scrollX
                    // toward the next view.
                    int scrollX = getScrollX() + (int) (mLastX - ev.getX());
                    // No scrolling past the first or last view.
                    if (mCurrent == 0) {
                        scrollX = Math.max(0, scrollX);
                    }
                    if (mCurrent == mAdapter.getCount() - 1) {
                        scrollX = Math.min(0, scrollX);
                    }
                    scrollTo(scrollX, 0);
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second; a leftward fling gives a negative
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                int width = getWidth();
                int scrollX = getScrollX();
                // Example: width 1080 and scrollX 400 exceed one third (360), so the view snaps to
                // the next one. A leftward fling faster than 600 px/s also advances, as long as
                // scrollX is above 0 and a next view exists.
                if ((scrollX > width / 3 || velocity < -FLING_VELOCITY) && scrollX > 0
                        && mCurrent + 1 < mAdapter.getCount()) {
                    snapTo(1);
                } else if ((scrollX < -width / 3 || velocity > FLING_VELOCITY) && scrollX < 0
                        && mCurrent > 0) {
                    snapTo(-1);
                } else {
                    // Too short and too slow, or no view in that direction, so the view springs
                    // back to the current one.
                    snapTo(0);
                }
                mDragging = false;
                if (mAutoFlow) {
                    startAutoFlowTimer();
                }
                return true;
        }
        return true;
    }
}

/*
 * Extends ListView with a pull-down refresh header and a load-more footer that it builds in code
 * and adds as its own non-selectable rows. onTouchEvent tracks the finger in screen coordinates.
 * While the first row shows, it resizes the header by finger travel divided by PULL_RATIO. A
 * release with the header taller than mHeaderHeight sets mPullRefreshing, calls onRefresh and
 * holds the header open until stopRefresh. Loading more starts from a footer tap, from scrolling
 * coming to rest with the last row on screen, or from an upward swipe released at the end, and
 * mPullLoading blocks repeats until stopLoadMore.
 */
package com.beldarel.eyesapp.widgets.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * It adds exactly one header view and one footer view of its own (both not selectable), so
 * getHeaderViewsCount() is 1 until a caller adds more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks for the two actions: each refresh or load started here calls one method once and
     * stays in progress until stopRefresh or stopLoadMore. With no listener set, actions still
     * start and still need those stop calls.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger travel per pixel of header growth. */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    /**
     * System touch slop in pixels; an upward swipe must travel more than this to count for
     * load-more.
     */
    private final int mTouchSlop;
    /**
     * -1 means no gesture is tracked; it is set back on up or cancel and reseeded by the next
     * event.
     */
    private float mLastY = -1;
    /**
     * Raw Y where the current gesture began, compared at release to detect an upward swipe.
     */
    private float mDownY;

    // Header: mHeaderContent's height is what shows; its inner box is mHeaderHeight tall.
    private final LinearLayout mHeaderView;
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    /**
     * Pixel height of the inner box; a pull must pass it to start a refresh, and the header is
     * held at it while refreshing.
     */
    private final int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    // Footer: hidden (its text GONE) while loading more is off.
    private final LinearLayout mFooterView;
    private final TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(60);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.BOTTOM);
        // Starts at height 0 so the header takes no space until pulled; bottom gravity keeps the
        // fixed-height box on the lower edge, so it comes into view from the bottom as this
        // container grows.
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerBox = new LinearLayout(context);
        headerBox.setOrientation(LinearLayout.VERTICAL);
        headerBox.setGravity(Gravity.CENTER);
        mHeaderContent.addView(headerBox, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        headerBox.addView(mHeaderHint);
        // False makes the header row unselectable, and the null data object is what the adapter
        // returns for this position.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterHint.setText("查看更多");
        // Hidden until setPullLoadEnable(true); the surrounding footer row stays in the list
        // either way.
        mFooterHint.setVisibility(View.GONE);
        mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        // A tap goes through the same guard as the other triggers, so it does nothing while
        // disabled or already loading.
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        // Called on super so this view receives the scroll-state changes that onScrollStateChanged
        // needs.
        super.setOnScrollListener(this);
    }

    /**
     * Converts dp to pixels for the current density and truncates toward zero, e.g. 60 dp at
     * density 1.5 gives 90 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Disabling drops any refresh in progress without calling the listener and collapses the
     * header; enabling only sets the flag.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setVisibleHeight(0);
        }
    }

    /**
     * Each call also clears mPullLoading and resets the footer text, so a load still running is
     * treated as ended.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooterHint.setText("查看更多");
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Ends the refresh started by a pull: the header closes. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        // Does nothing unless a load is running; afterwards any trigger can start the next load.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    private int getVisibleHeight() {
        // Reads the layout-params height, which setVisibleHeight keeps as a pixel count, rather
        // than the measured height.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative targets are clamped, so pushing up past closed stops at 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The int cast drops fractional pixels on every move event; delta is negative when the
        // finger moves up.
        setVisibleHeight((int) (getVisibleHeight() + delta));
        // While refreshing the hint is left alone so the in-progress text stays.
        if (!mPullRefreshing) {
            mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
        // Keeps the list at its first row so the growing header stays in view.
        setSelection(0);
    }

    /** Sets the header to its full height while refreshing, otherwise closes it. */
    private void resetHeaderHeight() {
        setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean atEnd() {
        // getCount includes this view's header and footer, so this is true once the footer row is
        // on screen; with no items it can be true as soon as both rows fit.
        return getAdapter() != null && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset seeds both positions, so a gesture whose down event did
        // not reach here still has a baseline.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
            mDownY = mLastY;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RATIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computed before mLastY is reset; true when the finger ends more than the slop
                // above where it went down.
                boolean pulledUp = mDownY - ev.getRawY() > mTouchSlop;
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
                    // Only a release beyond full height starts a refresh, and never a second one
                    // while one runs.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Runs on every release with the header open: it snaps to full height while
                    // refreshing and otherwise closes, so a short pull never leaves it half open.
                    resetHeaderHeight();
                }
                // A cancelled gesture never loads more; only a real release after an upward swipe
                // with the end on screen does.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledUp && atEnd()) {
                    startLoadMore();
                }
                break;
        }
        // The event still reaches ListView so ordinary scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires each time scrolling comes to rest at the end; startLoadMore ignores it while a
        // load runs.
        if (scrollState == SCROLL_STATE_IDLE && atEnd()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

/*
 * Touches are handled in dispatchTouchEvent before the ListView sees them. DOWN picks the row
 * under the finger; if another menu is open, DOWN closes it and swallows the whole gesture. During
 * MOVE, the first axis to pass the touch slop decides the gesture. A horizontal drag cancels the
 * list's own handling and scrolls the row container with the finger; on release, the row snaps
 * open or shut. The touch code and MenuAdapter share openRow: a row being rebound for a new
 * position is always reset to closed.
 */
package com.beldarel.eyesapp.widgets.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows open a menu of buttons when swiped to the left. Each row from the
 * adapter is wrapped in a container that holds the row and, to its right, the menu; the swipe
 * scrolls the container. A tap on a menu button reports the row position and the button index
 * and closes the menu; a touch anywhere else closes an open menu. Row clicks work as usual.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private final int touchSlop;

    private float downX;
    private float downY;
    /** Row under the finger at the start of the gesture. */
    private MenuRow touchRow;
    /** Row whose menu is open, if any. */
    private MenuRow openRow;
    private int startScroll;
    private boolean swiping;
    private boolean scrollingVertically;
    /** The gesture only closed an open menu; the rest of it is ignored. */
    private boolean swallowing;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter produces new rows, so the remembered open row no longer belongs to this
        // list.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                scrollingVertically = false;
                swallowing = false;
                // touchRow is null below the last row, or on any child that is not a MenuRow.
                touchRow = rowAt((int) downX, (int) downY);
                // A touch on another row closes the menu, and so does a touch on the open row left
                // of its visible menu. A touch on the menu buttons passes on, so a button can get
                // its click. A closing gesture is swallowed entirely, so it neither scrolls nor
                // clicks a row.
                if (openRow != null && (touchRow != openRow || downX < openRow.menuLeft())) {
                    openRow.slideTo(0);
                    openRow = null;
                    swallowing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing) {
                    return true;
                }
                // The direction is decided once per gesture. Vertical is checked first, so a drag
                // that passes the slop on both axes scrolls the list. Rows whose menu has width 0
                // never swipe.
                if (!swiping && !scrollingVertically && touchRow != null && touchRow.menuWidth > 0) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop) {
                        scrollingVertically = true;
                    } else if (Math.abs(dx) > touchSlop) {
                        startSwipe(ev);
                    }
                }
                if (swiping) {
                    // downX was reset when the swipe started, and startScroll holds the row's
                    // scroll at that moment. So a swipe on an open row continues from there: with
                    // menuWidth 200 and startScroll 200, moving the finger 50 pixels right gives
                    // 150.
                    int scroll = startScroll + (int) (downX - ev.getX());
                    // The clamp keeps the row between closed (0) and fully open (menuWidth).
                    touchRow.scrollTo(Math.max(0, Math.min(scroll, touchRow.menuWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallowing) {
                    swallowing = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // With menuWidth 200, scrollX 101 snaps open and 100 snaps shut. Since the
                    // division is integer, an odd width such as 201 needs more than 100.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                    touchRow.slideTo(open ? touchRow.menuWidth : 0);
                    // Only one row is tracked as open. Any other open row was already closed at
                    // DOWN.
                    openRow = open ? touchRow : null;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchRow.position);
                    }
                    // The release is not passed on, so a swipe never ends as a row click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startSwipe(MotionEvent ev) {
        swiping = true;
        startScroll = touchRow.getScrollX();
        // Measuring from here, not from the first DOWN, stops the row from jumping by the slop
        // distance.
        downX = ev.getX();
        // Stops parent views from intercepting the rest of the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Ends what the list and its rows made of the gesture so far (press state, row click).
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Dispatched through super, so this class's own handling does not see the cancel.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(touchRow.position);
        }
    }

    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition counts from the first adapter item, while child indices count from the
        // first visible row.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /**
     * Row container: the adapter's row view at full width, the menu laid out to its right.
     */
    private class MenuRow extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        final int menuWidth;
        View content;
        int position;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            int width = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.getBackground());
                button.setImageResource(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is reassigned each time the row is rebound, so the listener
                        // gets the row's current item.
                        slideTo(0);
                        if (openRow == MenuRow.this) {
                            openRow = null;
                        }
                        onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                width += item.getWidth();
            }
            menuWidth = width;
            addView(menuView);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            // Index 0 keeps the content ahead of the menu, which was added in the constructor.
            addView(view, 0);
        }

        /** Left edge of the visible part of the menu, in the list's coordinates. */
        float menuLeft() {
            // With left 0, width 720 and scrollX 200, the menu's visible part starts at 520. When
            // closed, this is the row's right edge.
            return getLeft() + getWidth() - getScrollX();
        }

        void slideTo(int scrollX) {
            // Animates the View's scrollX property. The whole container scrolls, which pulls the
            // menu in from beyond the right edge.
            ObjectAnimator.ofInt(this, "scrollX", scrollX).setDuration(200).start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content's height comes from its own layout params, while the width spec passes
            // through, so the row fills the list. The menu is then sized to exactly the content's
            // height and the menu width.
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                    content.getLayoutParams().height);
            content.measure(widthMeasureSpec, contentHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            content.layout(0, 0, width, height);
            // The menu lies just past the right edge and stays hidden until scrollX moves it in.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /**
     * Hands everything to the caller's adapter and wraps its row views in MenuRows.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter made every view the list recycles, so convertView is always a MenuRow.
            // Its content came from the view type of the wrapped adapter.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                // The menu is built once per new row and kept when the row is recycled. The
                // creator is never given a position, so it cannot tailor a menu to one item.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
                row.setContent(adapter.getView(position, null, parent));
            } else {
                // The wrapped adapter gets its own earlier view to reuse. If it returns a
                // different view, that view replaces the old content.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            }
            row.position = position;
            // A recycled row may have been left open for another item, so it is shown closed. If
            // it was the open row, it stops being tracked as one.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered directly on the wrapped adapter, so its data-change notices
            // reach the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

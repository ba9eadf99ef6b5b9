/*
 * Picks one string from a list by vertical scrolling. setItems fills a column with offset blank
 * rows, one row per item, and offset more blank rows, each itemHeight tall. The view is sized to 2
 * * offset + 1 rows, so scrollY of index * itemHeight puts item index in the middle row. While
 * scrolling, onScrollChanged colours the nearest row. After the finger lifts, scrollChecker polls
 * until the scroll stops, then snaps and reports the item.
 */
package com.beldarel.eyesapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: one row per item with `offset` blank rows above and below, so 2 * offset + 1
 * rows show and the middle one is the selection. After a scroll it snaps to the nearest row and
 * reports it.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty method rather than an interface, so users override only onSelected.
     */
    public static class OnWheelViewListener {
        /**
         * @param selectedIndex index in the list given to setItems
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * Polling interval in milliseconds while waiting for a fling to stop.
     */
    private static final int CHECK_DELAY = 50;

    private final LinearLayout container;
    private final List<String> items = new ArrayList<String>();
    /**
     * Fixed at 40 dp, for example 80 px at density 2; every row and the snap positions depend on
     * it.
     */
    private final int itemHeight;
    /**
     * setOffset must come before setItems and before measuring, since both the blank rows and the
     * view height use it.
     */
    private int offset = 1;
    private int selectedIndex;
    private OnWheelViewListener listener;
    /**
     * Scroll offset at the previous check; equal on two checks in a row means scrolling has
     * stopped.
     */
    private int lastScrollY;

    /** Polls the scroll position after the finger lifts; once it stops, snaps and reports. */
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // Example: with itemHeight 80 and y 130, 130/80 = 1.625 rounds to 2, so the wheel
            // scrolls to 160 and selects item 2.
            int index = Math.round((float) y / itemHeight);
            if (y != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
            }
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so all rows go into this column.
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        // The blank rows above and below let the first and last items reach the middle row.
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
        for (String item : items) {
            addRow(item);
        }
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
        // Resets the selection to the first item without reporting it to the listener.
        selectedIndex = 0;
        highlight(0);
        requestLayout();
    }

    /** Scrolls to the item at position, clamped to the items; does not report it. */
    public void setSeletion(int position) {
        // With an empty list this gives max(0, -1) = 0.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        highlight(selectedIndex);
        // The scroll waits for a later pass, when layout has given the rows a height the scroll
        // can reach.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void addRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        container.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    private void select(int index) {
        // Nothing is reported when the list is empty.
        if (items.isEmpty()) {
            return;
        }
        // Keeps the index inside the list even if rounding lands on a blank padding row.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        highlight(selectedIndex);
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    /** Darkens the row of the item at index and greys the others. */
    private void highlight(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(
                    i == index + offset ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height always fits the visible rows, whatever the parent offers: with offset 1, that
        // is three rows, or 120 dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The nearest row is coloured while scrolling; only scrollChecker sets selectedIndex and
        // reports it.
        highlight(Math.round((float) t / itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels any pending check, so a half-finished fling is not reported.
            removeCallbacks(scrollChecker);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // A fling can keep scrolling after the finger lifts, so checking starts here and
            // repeats until the position holds.
            postDelayed(scrollChecker, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}

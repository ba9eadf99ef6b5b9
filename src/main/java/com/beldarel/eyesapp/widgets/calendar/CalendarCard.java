/*
 * Every card shares one static month. Each new card resets it to the current month, and a slide
 * replaces it with a new object. update() copies the shared month into the card's own field,
 * redraws, and reports the change. onDraw places day d in cell firstWeekDay + d - 1. clickCell
 * reverses that formula to turn a tap back into a day.
 */
package com.beldarel.eyesapp.widgets.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.beldarel.eyesapp.entity.DateEntity;

import java.util.List;

/**
 * One month as a grid of 6 weeks by 7 days (Sunday first, no weekday header). Days found in the
 * date list are marked with a dot; a tap on a day reports clickDate, and every change of the
 * month shown reports changeDate.
 */
public class CalendarCard extends View {

    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        void changeDate(CustomDate date);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    /**
     * The month being paged through, shared by all cards: the pager recycles three cards, and the
     * one that becomes current moves this month one step and draws it.
     */
    private static CustomDate shownMonth;

    private OnCellClickListener listener;
    private List<DateEntity> dateList;
    /** Month this card draws. */
    private CustomDate month;
    /** Day last tapped. */
    private CustomDate selected;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;

    public CalendarCard(Context context, OnCellClickListener listener, List<DateEntity> dateList) {
        super(context);
        this.listener = listener;
        this.dateList = dateList;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The last card built decides the starting month. update() then reports it, so the
        // listener is already called during construction and must be ready by then.
        shownMonth = new CustomDate(DateUtil.getYear(), DateUtil.getMonth(), 1);
        update();
    }

    public void setDateList(List<DateEntity> dateList) {
        this.dateList = dateList;
    }

    /** Shows the month before. */
    public void leftSlide() {
        // January wraps to December of the year before, so 2024-01 becomes 2023-12. A new object
        // replaces the shared month rather than changing it, so other cards keep drawing the month
        // they hold.
        if (shownMonth.month == 1) {
            shownMonth = new CustomDate(shownMonth.year - 1, 12, 1);
        } else {
            shownMonth = new CustomDate(shownMonth.year, shownMonth.month - 1, 1);
        }
        update();
    }

    /** Shows the month after. */
    public void rightSlide() {
        if (shownMonth.month == 12) {
            shownMonth = new CustomDate(shownMonth.year + 1, 1, 1);
        } else {
            shownMonth = new CustomDate(shownMonth.year, shownMonth.month + 1, 1);
        }
        update();
    }

    /** Redraws the current month and reports it. */
    public void update() {
        // The card keeps this reference until its own next update, because slides replace
        // shownMonth instead of changing it.
        month = shownMonth;
        invalidate();
        // The listener gets a copy, so changing it does not change what this card draws.
        listener.changeDate(new CustomDate(month.year, month.month, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        // The first day's weekday shifts days into cells. If the first is a Wednesday (3), day 1
        // goes in cell 3 and day 5 in cell 7, which is row 1, column 0.
        int firstWeekDay = DateUtil.getWeekDayOfFirst(month.year, month.month);
        int days = DateUtil.getMonthDays(month.year, month.month);

        // Indexed by day of month, 1 to 31, with index 0 unused. Entries from other months are
        // skipped.
        boolean[] marked = new boolean[32];
        for (DateEntity entity : dateList) {
            if (entity.getYear() == month.year && entity.getMonth() == month.month) {
                marked[entity.getDay()] = true;
            }
        }
        // The today colour applies only while this card shows the real current month.
        boolean thisMonth = month.year == DateUtil.getYear() && month.month == DateUtil.getMonth();
        int today = DateUtil.getCurrentMonthDay();

        textPaint.setTextSize(radius * 0.9f);
        // Ascent is negative, so half of ascent plus descent is the distance from the baseline to
        // the text's middle. Subtracting it from cy centres the digits vertically in the cell.
        float textOffset = (textPaint.ascent() + textPaint.descent()) / 2;
        for (int day = 1; day <= days; day++) {
            int cell = firstWeekDay + day - 1;
            float cx = (cell % COLUMNS) * cellWidth + cellWidth / 2;
            float cy = (cell / COLUMNS) * cellHeight + cellHeight / 2;
            boolean isSelected = selected != null && selected.year == month.year
                    && selected.month == month.month && selected.day == day;
            if (isSelected) {
                circlePaint.setColor(Color.rgb(0x2A, 0x9D, 0xE5));
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textPaint.setColor(Color.WHITE);
            } else if (thisMonth && day == today) {
                textPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
            } else {
                textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
            }
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
            if (marked[day]) {
                circlePaint.setColor(isSelected ? Color.WHITE : Color.rgb(0xF3, 0x98, 0x00));
                // A small dot under the digit. It is drawn white on the selected circle so it
                // stays visible there.
                canvas.drawCircle(cx, cy + radius * 0.65f, radius * 0.12f, circlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // DOWN must be consumed, or the matching UP never arrives here.
                return true;
            case MotionEvent.ACTION_UP:
                // A touch counts as a tap only if it moved less than the slop on both axes, so a
                // drag never selects a day.
                if (Math.abs(event.getX() - downX) < touchSlop
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    clickCell(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void clickCell(float x, float y) {
        int column = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / (getHeight() / (float) ROWS));
        // An UP can land on or past the view's edge. For example, x equal to the width gives
        // column 7, which this check rejects.
        if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
            return;
        }
        // With the first on weekday 3, row 1, column 2 gives 7 + 2 - 3 + 1 = day 7. Leading and
        // trailing empty cells give values outside 1 to the month's length and are ignored.
        int day = row * COLUMNS + column - DateUtil.getWeekDayOfFirst(month.year, month.month) + 1;
        if (day < 1 || day > DateUtil.getMonthDays(month.year, month.month)) {
            return;
        }
        selected = new CustomDate(month.year, month.month, day);
        invalidate();
        listener.clickDate(new CustomDate(month.year, month.month, day));
    }
}

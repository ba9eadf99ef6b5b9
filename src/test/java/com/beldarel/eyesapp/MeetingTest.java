/*
 * Drives the meeting screens against the stub server: the meeting list with its banner, the
 * year-and-field search with its paged results, the personal meeting calendar, and setting a
 * reminder. Each test opens a screen, polls with waitFor until asynchronous loads show the
 * expected rows, then clicks through and checks the next started activity's page type or intent
 * extras. The static helpers page the calendar, tap a day cell at its computed position, format a
 * month label, and find a row by its text; MineListsTest imports row as well.
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.meeting.InternationalConferenceFragment;
import com.beldarel.eyesapp.fragment.meeting.MeetingFragment;
import com.beldarel.eyesapp.fragment.meeting.MeetingSearchResultFragment;
import com.beldarel.eyesapp.fragment.mine.MyMeetingFragment;
import com.beldarel.eyesapp.fragment.mine.SetRemindersFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.beldarel.eyesapp.widgets.calendar.CalendarCard;
import com.beldarel.eyesapp.widgets.calendar.CalendarViewAdapter;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MeetingTest extends AppTestBase {

    @Test
    public void meetingsOpenTheirConferenceWhoseArticlesOpen() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.home_metting_rl).performClick();
        SubPageActivity meetings = next(main, SubPageActivity.class);
        AdapterView<?> lv = meetings.findViewById(R.id.metting_lv);
        waitFor(() -> row(lv, "全国眼科年会") > 0);
        // The banner's first slide (type 2) leads to its conference.
        ((ViewFlow) meetings.findViewById(R.id.viewflow)).getSelectedView().performClick();
        // Only the banner intent's id extra is checked here; the test goes on with the conference
        // opened from the list row below.
        assertEquals("3", shadowOf(meetings).getNextStartedActivity().getStringExtra("id"));
        clickRow(lv, row(lv, "亚太眼底病大会"));
        SubPageActivity conference = next(meetings, SubPageActivity.class);
        assertTrue(page(conference) instanceof InternationalConferenceFragment);
        AdapterView<?> articles = conference.findViewById(R.id.meeting_place_lv);
        waitFor(() -> row(articles, "亚太眼底病大会开幕") > 0);
        assertEquals(-1, row(articles, "专访大会主席")); // another section's article
        clickRow(articles, row(articles, "大会现场：抗VEGF治疗专场"));
        SubPageActivity detail = next(conference, SubPageActivity.class);
        assertTrue(page(detail) instanceof NewsDetailFragment);
        assertEquals("20", page(detail).getArguments().getString("id"));
    }

    @Test
    public void searchFiltersMeetingsByYearAndField() throws Exception {
        SubPageActivity meetings = openPage(MeetingFragment.class, null);
        // An earlier visit's year list comes first from the cache, then the server's own.
        SharedPreUtils.putString("meetingSearch", "{\"dateList\":[{\"date\":\"2015\"}],\"specialList\":[]}");
        meetings.findViewById(R.id.action_bar_button).performClick(); // 筛选
        SubPageActivity search = next(meetings, SubPageActivity.class);
        AdapterView<?> years = search.findViewById(R.id.meeting_search_time_gv);
        AdapterView<?> fields = search.findViewById(R.id.meeting_search_special_gv);
        waitFor(() -> row(years, "2017") >= 0 && row(fields, "眼底病") >= 0);
        clickRow(years, row(years, "2017"));
        clickRow(fields, row(fields, "眼底病"));
        search.findViewById(R.id.confirm).performClick();
        SubPageActivity result = next(search, SubPageActivity.class);
        AdapterView<?> lv = result.findViewById(R.id.metting_lv);
        waitFor(() -> row(lv, "亚太眼底病大会") > 0);
        // A meeting outside the chosen year or field must be absent, which shows both filters
        // reached the request.
        assertEquals(-1, row(lv, "国际青光眼论坛"));
        clickRow(lv, row(lv, "亚太眼底病大会"));
        Intent conference = shadowOf(result).getNextStartedActivity();
        assertEquals("3", conference.getStringExtra("id"));
        // The result page passes the searched year on to the conference together with its id.
        assertEquals("2017", conference.getStringExtra("year"));
        // Without a filter: every meeting, ten a page.
        AdapterView<?> all = openPage(MeetingSearchResultFragment.class, null).findViewById(R.id.metting_lv);
        // The wait needs the first page loaded and the later meeting still absent, so more is
        // asked for only after exactly one page is in the list.
        waitFor(() -> row(all, "全国白内障学术会议") > 0 && row(all, "小儿斜视弱视学术会议") < 0);
        ((ViewGroup) all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all)).getChildAt(0).performClick();
        waitFor(() -> row(all, "小儿斜视弱视学术会议") == 11);
        assertEquals(10, all.getSelectedItemPosition()); // the short last page stays in view
        // A year with no meeting of that field: the server's info is shown.
        Bundle args = new Bundle();
        args.putString("year", "2016");
        args.putString("specialId", "3");
        AdapterView<?> none = openPage(MeetingSearchResultFragment.class, args).findViewById(R.id.metting_lv);
        // The empty answer shows up as a toast, so the test waits for any toast before checking
        // its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("无数据", toast());
        // A pull that fails ends its refresh, so the next pull asks again.
        for (int i = 0; i < 2; i++) {
            // Clearing the toast each round makes the wait see only this pull's toast; a second
            // round would hang if the first failed pull had left its refresh running.
            ShadowToast.reset();
            drag(none, 400);
            waitFor(() -> "无数据".equals(toast()));
        }
    }

    @Test
    public void myMeetingsShowEachMonthAndDayAndOpenTheMeeting() throws Exception {
        loginAs("1", "13800000001");
        MainActivity main = startMain();
        main.findViewById(R.id.home_calender).performClick();
        SubPageActivity act = next(main, SubPageActivity.class);
        AdapterView<?> lv = act.findViewById(R.id.meeting_lv);
        waitFor(() -> row(lv, "全国眼科年会(National Ophthalmology Congress)") == 0);
        LocalDate today = LocalDate.now();
        assertEquals(label(today), ((TextView) act.findViewById(R.id.tvCurrentMonth)).getText().toString());
        // Day 1 is tapped unless today is the 1st, in which case day 5 is tapped; either way the
        // tapped day differs from today and is expected to have no meeting.
        tapDay(act, today.getDayOfMonth() > 1 ? 1 : 5);
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals("暂无会议日程", ((TextView) act.findViewById(R.id.noData)).getText().toString());
        // Tapping today again brings back its single meeting.
        tapDay(act, today.getDayOfMonth());
        waitFor(() -> lv.getAdapter().getCount() == 1);
        clickRow(lv, 0);
        SubPageActivity web = next(act, SubPageActivity.class);
        assertTrue(page(web) instanceof DrugDetailsFragment);
        assertTrue(texts(web.findViewById(R.id.actionBar)).contains("全国眼科年会"));
        // Months paged to are asked for too.
        for (int i = 0; i < 3; i++) month(act, R.id.btnNextMonth);
        waitFor(() -> row(lv, "小儿眼科进展研讨会") == 0);
        // Four steps back from three months ahead land on the month before the current one, which
        // the label check confirms.
        for (int i = 0; i < 4; i++) month(act, R.id.btnPreMonth);
        waitFor(() -> row(lv, "全国青光眼学术年会") == 0);
        assertEquals(label(today.minusMonths(1)), ((TextView) act.findViewById(R.id.tvCurrentMonth)).getText().toString());
        clickRow(lv, 0); // ended: its conference page
        assertTrue(page(next(act, SubPageActivity.class)) instanceof InternationalConferenceFragment);
    }

    @Test
    public void aReminderIsSetThenShownAgain() throws Exception {
        loginAs("3", "13800000003");
        SubPageActivity act = openPage(MyMeetingFragment.class, null);
        AdapterView<?> lv = act.findViewById(R.id.meeting_lv);
        // The first row shows the set-reminder label, so this user has no reminder yet.
        waitFor(() -> row(lv, "设置提醒") == 0);
        TextView remind = lv.getAdapter().getView(0, null, lv).findViewById(R.id.mymeeting_remind);
        remind.performClick();
        SubPageActivity set = next(act, SubPageActivity.class);
        assertTrue(page(set) instanceof SetRemindersFragment);
        EditText num = set.findViewById(R.id.set_remind_num);
        num.setText("12345");
        set.findViewById(R.id.set_remind_commit).performClick();
        // A five-digit number is rejected with a toast and the page stays open for another try.
        assertEquals("请输入正确的手机号", toast());
        num.setText("13911112222");
        ((EditText) set.findViewById(R.id.set_remind_context)).setText("记得参会");
        set.findViewById(R.id.set_remind_commit).performClick();
        waitFor(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The set page's result is handed to the list fragment by hand with the activity's request
        // code; the list then reloads and its first row must read modify-reminder.
        page(act).onActivityResult(SubPageActivity.REQUEST_CODE, Activity.RESULT_OK, null);
        waitFor(() -> row(lv, "修改提醒") == 0);
        ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.mymeeting_remind)).performClick();
        SubPageActivity edit = next(act, SubPageActivity.class);
        // Opening the reminder again must fill in the saved number, which shows the edit page
        // loads what was stored.
        waitFor(() -> ((EditText) edit.findViewById(R.id.set_remind_num)).getText().toString().equals("13911112222"));
        assertEquals("记得参会", ((EditText) edit.findViewById(R.id.set_remind_context)).getText().toString());
    }

    /** Pages the calendar a month and waits for its list; the pager's scroll ends on frames, run here by hand. */
    private static void month(Activity act, int button) throws Exception {
        AdapterView<?> lv = act.findViewById(R.id.meeting_lv);
        // The adapter before paging is kept so the wait can tell when the list receives a new
        // adapter for the new month.
        Object before = lv.getAdapter();
        act.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) act.findViewById(R.id.vp_calendar).computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A new adapter object, not a changed row count, marks the month's list as reloaded, so a
        // month with the same rows still passes.
        waitFor(() -> lv.getAdapter() != before);
    }

    /** Taps a day of the month shown, where CalendarCard draws it. */
    private static void tapDay(Activity act, int day) {
        ViewPager vp = act.findViewById(R.id.vp_calendar);
        // The cards are indexed by the pager's current item modulo 3; for example item 7 shows
        // card 1.
        CalendarCard card = ((CalendarViewAdapter<CalendarCard>) vp.getAdapter()).getAllItems()[vp.getCurrentItem() % 3];
        // The grid starts on Sunday: getDayOfWeek gives Monday 1 through Sunday 7, and % 7 maps
        // Sunday to 0. A month starting on Wednesday (3) puts day 1 in cell 3 and day 10 in cell 3
        // + 10 - 1 = 12.
        int cell = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day - 1;
        // The tap lands at the centre of a cell in a 7-column, 6-row grid; cell 12 is column 5,
        // row 1, so x is 5.5/7 of the width and y is 1.5/6 of the height.
        float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 0.5f) * card.getHeight() / 6;
        // A down and an up at the same point, with no move between them, make a plain tap.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String label(LocalDate month) {
        // Months are not zero-padded, so the third month reads 3月 after the year and 年.
        return month.getYear() + "年" + month.getMonthValue() + "月";
    }

    /** The first position of the list whose row shows the text, or -1. */
    static int row(AdapterView<?> list, String text) {
        // A missing adapter counts as no rows, so callers can poll before the list is set; each
        // row is built afresh with getView and its texts are matched as a substring.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }
}

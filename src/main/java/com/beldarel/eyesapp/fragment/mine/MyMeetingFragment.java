/*
 * Shows the user's meeting schedule as a paged month calendar above a list of meetings. Three
 * CalendarCard views share dateList and are reused by a ViewPager that starts at page 498. Swipes
 * and the arrow buttons update the card at position % 3, and once the pager settles they fetch
 * that month's meetings from "Other/monthList". Each month response, and each day response from a
 * tapped date via "Other/dailyList", replaces the list adapter and appends every covered day to
 * dateList so the cards can mark them. Month fetches read date, which the changeDate callback
 * sets, and touch listeners hand scrolling between the outer MyScrollView and the inner ListView.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MyMeetingAdapter;
import com.beldarel.eyesapp.entity.CalendarListEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DateEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.meeting.InternationalConferenceFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.ScreenUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.MyScrollView;
import com.beldarel.eyesapp.views.OnScrolledListener;
import com.beldarel.eyesapp.widgets.calendar.CalendarCard;
import com.beldarel.eyesapp.widgets.calendar.CalendarViewAdapter;
import com.beldarel.eyesapp.widgets.calendar.CustomDate;
import com.beldarel.eyesapp.widgets.calendar.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的会议
 */
public class MyMeetingFragment extends BaseFragment implements
        View.OnClickListener, CalendarCard.OnCellClickListener {

    @ViewInject(R.id.meeting_ll)
    private LinearLayout meeting_ll;
    @ViewInject(R.id.weekend_ll)
    private LinearLayout weekend_ll;
    @ViewInject(R.id.tvCurrentMonth)
    private TextView monthText;
    @ViewInject(R.id.btnNextMonth)
    private ImageButton nextImgBtn;
    @ViewInject(R.id.btnClose)
    private ImageButton closeImgBtn;
    @ViewInject(R.id.btnPreMonth)
    private ImageButton preImgBtn;
    @ViewInject(R.id.meeting_lv)
    private ListView meetingLv;
    @ViewInject(R.id.noData)
    private TextView myEmpty;
    @ViewInject(R.id.vp)
    private LinearLayout ll;
    @ViewInject(R.id.msv)
    private MyScrollView myScrollView = null;
    private MyMeetingAdapter myMeetingAdapter;
    /**
     * Screen width in pixels, written in initView; being static, it holds the value from the most
     * recent initView of any instance.
     */
    public static int DISPLAYW;
    private WindowManager windowManager;
    private ImageView img;
    String uid;

    /**
     * 日历
     */
    @ViewInject(R.id.vp_calendar)
    private ViewPager mViewPager;
    private CalendarCard[] mShowViews;
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * Page index last seen by measureDirection; it starts equal to the pager's first item, 498, so
     * the first swipe is compared against it.
     */
    private int mCurrentIndex = 498;

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    /**
     * Set by measureDirection and put back to NO_SILDE by updateCalendarView after each use, so
     * only the update right after a page change slides a card.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    /**
     * Month last reported through changeDate; the idle-pager fetch and onActivityResult both read
     * its fields, so it must be set before either runs.
     */
    private CustomDate date;
    /**
     * 用来标记有日程的日期
     */
    private List<DateEntity> dateList = new ArrayList<DateEntity>();

    @Override
    protected void initView() {
        super.initView();
        setTitleText("会议日程");
        addGuideImage();
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        closeImgBtn.setOnClickListener(this);

        DISPLAYW = getResources().getDisplayMetrics().widthPixels;

        // Each scroll offset y is applied to ll as a scroll of -y, which moves ll's content down
        // by y pixels.
        myScrollView.setListener(new OnScrolledListener() {
            @Override
            public void scroll(int y) {
                ll.scrollTo(0, -y);
            }
        });
        // 初始化日历控件
        CalendarCard[] views = new CalendarCard[3];
        // Three cards are enough because updateCalendarView picks the card for a page by position
        // % 3; all three are given the same dateList list.
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(mActivity, this, dateList);

        }

        adapter = new CalendarViewAdapter<>(views);

        setViewPager();
        myScrollView.smoothScrollTo(0, 0);
        // Any touch other than ACTION_UP stops the scroll view from intercepting, so drags that
        // start in the list scroll the list; lifting the finger hands control back. Returning
        // false leaves the event to the list's own handling.
        meetingLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 允许ScrollView截断点击事件，ScrollView可滑动
                    myScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    // 不允许ScrollView截断点击事件，点击事件由子View处理
                    myScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        meetingLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Once the first child's top is flush with the list's top, the outer scroll view
                // may intercept again.
                if (meetingLv.getChildAt(0).getTop() == 0) {
                    // 允许ScrollView截断点击事件，ScrollView可滑动
                    myScrollView.requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With no child views there is nothing to measure, so the method stops here.
                if (view.getChildAt(0) == null) {
                    return;
                }
                /** 计算高度 **/
                View scrollChild = myScrollView.getChildAt(0);
                int childHeight = scrollChild.getMeasuredHeight();
                /** 计算当前位置 **/
                int scrollHeight = myScrollView.getScrollY() + myScrollView.getHeight();

                boolean isTop = false;
                if (meetingLv.getChildAt(0).getTop() == 0) {
                    isTop = true;
                }

                // Interception is allowed again only when the list sits fully at its top (first
                // item shown and flush), so a further downward drag moves the outer view.
                if (firstVisibleItem == 0 && isTop) {
                    myScrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        myEmpty.setText("正在加载……");
        meetingLv.setEmptyView(myEmpty);
        uid = SharedPreUtils.getString("userId");
        // Loads the current month; the numbers from DateUtil become strings by concatenation with
        // "".
        doNetWork(uid, "" + DateUtil.getMonth(), "" + DateUtil.getYear());
        // Draws the first card; mDirection is still NO_SILDE here, so the card gets dateList and
        // update rather than a slide.
        updateCalendarView(mViewPager.getCurrentItem());
    }


    @Override
    protected int setLayout() {
        return R.layout.fragment_my_meeting;
    }

    /**
     * 初始化ViewPager
     */
    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Matches the starting mCurrentIndex, so the first page is not read as a slide; page 498
        // maps to card 498 % 3 = 0.
        mViewPager.setCurrentItem(498);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 当前页的应该是滑动后的第index页
                measureDirection(position);
                // measureDirection has to run first, because updateCalendarView reads the
                // mDirection it sets.
                updateCalendarView(position);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is the idle state, so the request runs once when the page has settled, not
                // during the drag.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    doNetWork(uid, date.month + "", date.getYear() + "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                mActivity.finish();
                break;
            case R.id.btnPreMonth: // 点击上一月
                // Moving the pager by one page fires onPageSelected, so the arrow buttons follow
                // the same path as a swipe.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btnNextMonth: // 下一月
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }

    }

    // 响应日历日期点击事件---------------------------------------
    @Override
    public void clickDate(CustomDate date) {// 回调方法，点击某个日期后做处理
        // 此处进行监听日期被点击后的业务处理

        String timeSfleDay = date.year + "-" + date.month + "-" + date.day;
        // Month and day are not zero-padded: month 3 and day 5 end the string with "-3-5".
        doDayNetWork(timeSfleDay, uid);
    }

    @Override
    public void changeDate(CustomDate date) {// 回调方法，滑动日历时显示的月份
        monthText.setText(date.year + "年" + date.month + "月");
        // Kept so later month fetches and onActivityResult know which month the pager shows.
        this.date = date;
    }

    /**
     * 计算方向
     *
     * @param position
     */
    private void measureDirection(int position) {

        // An equal position leaves mDirection as it was.
        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    /**
     * 更新日历视图
     *
     * @param position
     */
    private void updateCalendarView(int position) {
        // Example: going from page 498 to 499 sets RIGHT and calls rightSlide on card 499 % 3 = 1;
        // going from 498 to 497 calls leftSlide on card 497 % 3 = 2.
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[position % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        } else {
            mShowViews[position % mShowViews.length].setDateList(dateList);
            mShowViews[position % mShowViews.length].update();
        }
        // The reset makes later calls, such as the one after a month response, take the redraw
        // branch.
        mDirection = SildeDirection.NO_SILDE;
    }

    private void doNetWork(String uid, String month, String year) {
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("month", month);
        requestParams.addBodyParameter("year", year);
        requestParams.addBodyParameter("uid", uid);
        Network.doPost("Other/monthList", requestParams, new CallBack1<CalendarListEntity>() {
            @Override
            public void doSuccess(CalendarListEntity calendarEntity) {
                SetListDataSuccess(calendarEntity);
                // mDirection is NO_SILDE by now, so the current card is handed dateList with the
                // days just appended and redrawn.
                updateCalendarView(mViewPager.getCurrentItem());
            }

            @Override
            public void doFailure(DataEntity dataEntity) {
                SetListDataFailure(dataEntity);
            }
        });
    }

    private void doDayNetWork(String date, String uid) {
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("date", date);
        requestParams.addBodyParameter("uid", uid);
        Network.doPost("Other/dailyList", requestParams, new CallBack1<CalendarListEntity>() {
            @Override
            public void doSuccess(CalendarListEntity calendarEntity) {
                // A day response replaces only the list; the calendar is not redrawn.
                SetListDataSuccess(calendarEntity);
            }

            @Override
            public void doFailure(DataEntity dataEntity) {
                SetListDataFailure(dataEntity);
            }


        });
    }

    private void SetListDataSuccess(final CalendarListEntity calendarEntity) {
        // The list always gets a new adapter, empty or not, so no earlier meetings stay shown.
        // dateList is only appended to, so dates from earlier responses remain marked.
        for (int i = 0; i < calendarEntity.getNewsList().size(); i++) {
            // string2Date returns null for text that fails to parse as yyyy-MM-dd.
            Date startDate = string2Date(calendarEntity.getNewsList().get(i).getStartdate());
            Date endDate = string2Date(calendarEntity.getNewsList().get(i).getEnddate());
            // count is the whole days between start and end: a meeting ending two days after it
            // starts gives 2, so the loop below adds three days.
            int count = getGapCount(startDate, endDate);
            Calendar calendar = Calendar.getInstance();
            for (int j = 0; j <= count; j++) {
                // calendar is reset from startDate on each pass, and startDate moves forward one
                // day at the end of each pass.
                calendar.setTime(startDate);
                DateEntity date = new DateEntity();
                date.setYear(calendar.get(Calendar.YEAR));
                // Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
                date.setMonth((calendar.get(Calendar.MONTH) + 1));
                date.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                dateList.add(date);
                startDate = extendDate(startDate, 1);
            }
        }

        myMeetingAdapter = new MyMeetingAdapter(MyMeetingFragment.this,
                calendarEntity.getNewsList(), mActivity);
        meetingLv.setAdapter(myMeetingAdapter);
        meetingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // An over value of "2" opens the drug details page with the detail URL and "1"
                // opens the conference page with the id; rows with any other value do nothing when
                // tapped.
                if (calendarEntity.getNewsList().get(position).getOver().equals("2")) {
                    // 跳转药品详情
                    if (calendarEntity.getNewsList().get(position).getDetail()
                            .trim().equals("")) {

                    } else {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("className",
                                DrugDetailsFragment.class.getName());
                        bundle2.putString("title", calendarEntity
                                .getNewsList().get(position).getFullname());
                        bundle2.putString("url", calendarEntity.getNewsList()
                                .get(position).getDetail());
                        SubPageActivity.launch(mActivity, bundle2);
                    }
                } else if (calendarEntity.getNewsList().get(position).getOver().equals("1")) {
                    // 跳转会议详情
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("className",
                            InternationalConferenceFragment.class.getName());
                    bundle2.putString("id", calendarEntity.getNewsList()
                            .get(position).getId());
                    bundle2.putString("name", calendarEntity
                            .getNewsList().get(position).getFullname());
                    SubPageActivity.launch(mActivity,bundle2);
                }
            }
        });
    }

    private void SetListDataFailure(DataEntity dataEntity) {
        // Only the no-data cases (error code 100, or info equal to "无数据") clear the list and
        // change the empty text; other failures leave the list and the loading text as they are.
        if (dataEntity.getError_code() == 100
                || (dataEntity.getInfo() != null && dataEntity.getInfo().equals("无数据"))) {
            // The adapter is built from a newly constructed CalendarListEntity rather than from
            // the failed response.
            CalendarListEntity calendarEntity = new CalendarListEntity();
            myMeetingAdapter = new MyMeetingAdapter(MyMeetingFragment.this,
                    calendarEntity.getNewsList(), mActivity);
            meetingLv.setAdapter(myMeetingAdapter);
            myEmpty.setText("暂无会议日程");
        }
    }

    /**
     * Parses in the default time zone with the yyyy-MM-dd pattern; on ParseException it prints the
     * stack trace and returns null.
     */
    private Date string2Date(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(strDate);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // 计算两个时间的天数
    public static int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
                .getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Adds datenum days as fixed steps of 86,400,000 ms; datenum 1 moves the date forward by 24
     * hours.
     */
    public static Date extendDate(Date date, int datenum) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + datenum
                * (24 * 60 * 60 * 1000));
        return calendar.getTime();
    }

    public void addGuideImage() {
        // The guide stays due until it is tapped once; the tap stores "true" under this key, so
        // later visits skip it.
        if (!SharedPreUtils.getString("casesViewIsShow").equals("true")) {
            windowManager = getActivity().getWindowManager();
            img = new ImageView(mActivity);
            img.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(R.drawable.my_meeting_yindaoye);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = ScreenUtils.getScreenWidth(mActivity);
            params.height = ScreenUtils.getScreenHeight(mActivity);
            // The image is added to the activity's window at screen size, above the fragment's own
            // views.
            windowManager.addView(img, params);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    windowManager.removeView(img);
                    SharedPreUtils.putString("casesViewIsShow", "true");
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a launched page reloads the month held in date, so dateList and the list
        // pick up changes.
        if (resultCode == mActivity.RESULT_OK) {
            doNetWork(uid, date.month + "", date.getYear() + "");
        }
    }

}

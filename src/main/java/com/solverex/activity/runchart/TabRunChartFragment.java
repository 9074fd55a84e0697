/*
 * Shows one cared-for person's blood pressure and blood sugar readings across three tab panels: a
 * month calendar with per-day marks, the chosen day's reading rows with report and advice text,
 * and line charts of pressure and two sugar series. Every server call goes through requestAsync
 * under a task id, and onTaskResult applies each result: 1019 marks calendar days, 1013 fills the
 * day view, 1028 builds the charts and ends pull-to-refresh, and 2001 loads the people list behind
 * the title popup. The selected day and the shown month live in mSelDate and mOverViewMonth and
 * are reused by every refresh, so setCurrentDate must fill them before the first requestData. A
 * broadcast receiver registered in onCreate and removed in onDestroy re-requests data when the
 * person changes or readings are added. Chart taps are mapped back to readings through two maps
 * that are rebuilt on every chart response.
 */
package com.solverex.activity.runchart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.main.ManualInputActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.BaseTaskFragment;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChartMonthBean;
import com.solverex.task.bean.ChartMonthBean.Bg;
import com.solverex.task.bean.ChartMonthBean.Bp;
import com.solverex.task.bean.FollowPeopleBean;
import com.solverex.task.bean.FollowPeopleBean.Cares;
import com.solverex.task.bean.MonitorDataInDayBean;
import com.solverex.task.bean.MonitorDataInDayBean.Data.Bps;
import com.solverex.task.bean.MonitorDataInDayBean.Data.Glus;
import com.solverex.task.bean.MonthOverviewBean;
import com.solverex.task.bean.MonthOverviewBean.Data.OverView;
import com.solverex.util.DensityUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.UnderlinePageIndicator;
import com.solverex.widget.calendar.CalendarGridViewAdapter;
import com.solverex.widget.calendar.CalendarGridViewAdapter.CalendarItem;
import com.solverex.widget.calendar.CalendarGridViewAdapter.ClickCalendarItem;
import com.solverex.widget.calendar.CalendarView;
import com.solverex.widget.chart.ContainerScrollType;
import com.solverex.widget.chart.LineChartOnValueSelectListener;
import com.solverex.widget.chart.LineChartView;
import com.solverex.widget.chart.PointUnit;
import com.solverex.widget.chart.PointValue;
import com.solverex.widget.cusimagespan.CenterImageSpan;
import com.solverex.widget.popwindow.ListPopWindow;
import com.solverex.widget.popwindow.ListPopWindow.UpdatePopListListener;
import com.solverex.widget.refreshableview.RefreshableView;
import com.solverex.widget.refreshableview.RefreshableView.RefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The fragment is its own click listener for the title, manual input and show-all views, and its
 * own pull-to-refresh listener. The request, result, view lookup, toast and progress dialog
 * helpers it calls are inherited from BaseTaskFragment's hierarchy.
 */
public class TabRunChartFragment extends BaseTaskFragment implements OnClickListener, RefreshListener {

    ScrollView mScrollView;
    RadioGroup mTabs;
    TextView mDateTime;
    /**
     * Only one of these panels is visible at a time. The RadioGroup listener set in initView
     * switches them and moves mUnderlinePageIndicator to the same index.
     */
    View mTab1View, mTab2View, mTab3View;

    CalendarView mCalendarView;

    TextView mTxt1, mTxt2;
    RadioButton mRadioBtn1;
    RadioButton mRadioBtn2;
    RadioButton mRadioBtn3;

    TextView mTitleText;
    View mTitleView;

    RefreshableView mRefreshableView;

    /**
     * Header lines above the three charts: 1 is for pressure, 2 for readings with bgstate 2, and 3
     * for all other sugar readings. Each *_time view carries the matching test time. They show the
     * newest point after a chart response and the tapped point after a touch.
     */
    TextView mValueDate1;
    TextView mValueDate1_time;
    TextView mValueDate2;
    TextView mValueDate2_time;
    TextView mValueDate3;
    TextView mValueDate3_time;
    /**
     * setPressureItemView and setSugarItemView refill these containers. The matching Nil text
     * takes a container's place when the day has no readings of that kind.
     */
    LinearLayout mPitem;
    LinearLayout mSitem;
    private TextView mPitemNilTxt;
    private TextView mSitemNilTxt;

    TextView mIconNoteTxt;
    TextView mIndayReport;
    TextView mIndayAdvice;
    View mIndayDataView;
    View mNoIndayDataView;

    TextView mReportText;
    TextView mAdviceText;

    UnderlinePageIndicator mUnderlinePageIndicator;

    LineChartView mTab2Chart1;
    LineChartView mTab2Chart2;
    LineChartView mTab2Chart3;

    TextView mTab2Chart1NoDataTxt;
    TextView mTab2Chart2NoDataTxt;
    TextView mTab2Chart3NoDataTxt;
    View mNoteView;

    /**
     * Popup list of cared-for people, anchored under mTitleView when the title is tapped. It is
     * created in initView and cleared and dismissed in onDestroy.
     */
    ListPopWindow mListPopWindow;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it keeps listening
     * while the fragment is hidden as well as shown.
     */
    ChartFragmentReceiver mChartFragmentReceiver;
    /**
     * Pattern for the date sent with day requests and stored in mInDayDate. The on-screen date
     * text is built separately with dashes.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * 当前选择的时间 {yyyy, MM, dd}
     */
    private int[] mSelDate = new int[3];
    /**
     * 当前选择的时间 {yyyy, MM}
     */
    private int[] mOverViewMonth = new int[2];
    /**
     * Date string of the last requested day, in mDateFormat's pattern. The show-all footers under
     * the day lists read it at tap time and pass it as the "date" extra.
     */
    private String mInDayDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any view exists. It reacts to the four custom actions
        // added below and is paired with unregisterReceiver in onDestroy.
        mChartFragmentReceiver = new ChartFragmentReceiver();
        IntentFilter intentFilter = new IntentFilter("ACTION_REFRESH_MONITOR_INDAY");
        intentFilter.addAction("ACTION_ADD_FOLLOW_PEOPLE");
        intentFilter.addAction("ACTION_CHANGE_FELLOW_PEOPLE");
        intentFilter.addAction("ACTION_SCROLL_CHART");
        registerReceiver(mChartFragmentReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The popup's list is cleared and the popup dismissed if still showing. An exception from
        // dismiss is swallowed so the rest of teardown is not interrupted.
        super.onDestroy();
        unregisterReceiver(mChartFragmentReceiver);
        if (mListPopWindow != null) {
            mListPopWindow.clearList();
            if (mListPopWindow.isShowing()) {
                try {
                    mListPopWindow.dismiss();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Pull-to-refresh reloads the month overview and selected day (1019, 1013), the charts
        // (1028) and the people list (2001). Only the 1028 result, or a failed login or care-id
        // check, calls finishRefresh, so the spinner stops when chart data returns whatever the
        // other three do.
        requestData(true, true);
        requestChartData();
        requestAsync(2001, "HomePage/Cares", FollowPeopleBean.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters here. initView assigns the views, including mRefreshableView, which
        // requestData may call finishRefresh on. setCurrentDate fills mSelDate and mOverViewMonth,
        // which requestData reads; requesting before it would send the zeros of the freshly
        // created arrays.
        super.onActivityCreated(savedInstanceState);
        initView();
        setCurrentDate();
        requestData(true, true);
        requestChartData();
        setCurTab();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the fragment is shown or hidden among its siblings. Only reappearing applies a
        // tab choice left by the host activity.
        if (!hidden) {
            setCurTab();
        }
    }

    /**
     * After a 500 ms delay, reads the host activity's chart index: 0 checks tab1, 1 checks tab2,
     * and anything else keeps the current tab. The index is then reset to -1 so the next reshow
     * does not switch tabs again. The host must be a UiLogicActivity or the cast throws.
     */
    private void setCurTab() {
        // When the fragment is detached, getActivity is null and nothing is scheduled.
        if (getActivity() != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (((UiLogicActivity) getActivity()).getChartIndex()) {
                        case 0:
                            mTabs.check(R.id.tab1);
                            break;
                        case 1:
                            mTabs.check(R.id.tab2);
                            break;
                        default:
                            break;
                    }
                    ((UiLogicActivity) getActivity()).setChartIndex(-1);
                }
            }, 500);
        }
    }

    /**
     * Requests the month overview (1019), the selected day (1013), or both, for the care id held
     * by AccountSession. When the user is not logged in or has no care id, it only ends
     * pull-to-refresh, because no response would arrive to end it.
     */
    private void requestData(boolean isRefreshOverView, boolean isRefreshInDay) {
        String careid = AccountSession.getInstance().getCareId();
        if (AccountSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(careid)) {
            // 获取月概览数据
            if (isRefreshOverView) {
                // mOverViewMonth holds a 1-based month and is sent unchanged, together with its
                // year.
                requestAsync(1019, "TrendChart/OverView", MonthOverviewBean.class, "careid", careid, "year", String.valueOf(mOverViewMonth[0]), "month", String.valueOf(mOverViewMonth[1]));
            }
            // 获取当日数据
            if (isRefreshInDay) {
                // mSelDate keeps a 1-based month while Calendar months start at 0, hence the -1:
                // month 3 becomes Calendar index 2. The formatted string is kept in mInDayDate so
                // the show-all footers open the day that was actually requested.
                Calendar calendar = Calendar.getInstance();
                calendar.set(mSelDate[0], mSelDate[1] - 1, mSelDate[2]);
                mInDayDate = mDateFormat.format(calendar.getTime());
                requestAsync(1013, "TrendChart/MonitorDataInDay", MonitorDataInDayBean.class, "careid", careid, "date", mInDayDate);
            }
        } else {
            mRefreshableView.finishRefresh();
        }
    }

    /**
     * Fetches chart data (1028) for the current care id. Unlike the overview and day requests,
     * this one carries no date or month, so it does not follow calendar navigation.
     */
    private void requestChartData() {
        String careid = AccountSession.getInstance().getCareId();
        if (AccountSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(careid)) {
            // 获取图表数据
            requestAsync(1028, "TrendChart/Graphs", ChartMonthBean.class, "careid", careid);
        } else {
            mRefreshableView.finishRefresh();
        }
    }

    /**
     * 设置当前时间
     */
    private void setCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        mSelDate[0] = year;
        mSelDate[1] = month;
        mSelDate[2] = day;
        mOverViewMonth[0] = year;
        mOverViewMonth[1] = month;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later in initView, which onActivityCreated
        // calls once the view exists.
        return inflater.inflate(R.layout.tab_chart_fragment_layout, container, false);
    }

    /**
     * Looks up the views, wires the calendar, popup, tab and button listeners, and sets the
     * initial date text and tab. It must run before any request whose result touches these fields.
     */
    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mTxt1 = (TextView) findViewById(R.id.text_t1);
        mTxt2 = (TextView) findViewById(R.id.text_t2);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setOnClickListener(this);
        mTitleView = findViewById(R.id.titleview);
        mRefreshableView = (RefreshableView) findViewById(R.id.refreshableview);
        mRefreshableView.setRefreshListener(this);

        mValueDate1 = (TextView) findViewById(R.id.bpvalue_date);
        mValueDate1_time = (TextView) findViewById(R.id.bpvalue_date_time);

        mValueDate2 = (TextView) findViewById(R.id.bgvalue_date);
        mValueDate2_time = (TextView) findViewById(R.id.bgvalue_date_time);
        mValueDate3 = (TextView) findViewById(R.id.bgvalue_date2);
        mValueDate3_time = (TextView) findViewById(R.id.bgvalue_date2_time);

        mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        // Three pages, one per tab. The tab listener keeps the indicator index in step with the
        // checked tab.
        mUnderlinePageIndicator.setPageCount(3);

        // 图表报告
        mReportText = (TextView) findViewById(R.id.health_report);
        mAdviceText = (TextView) findViewById(R.id.expert_advice);

        mIconNoteTxt = (TextView) findViewById(R.id.icon_note);
        // The note string marks the two dot icons with X and Y. Each icon span covers two
        // characters starting at the first X or Y, so the string must contain both letters with at
        // least one character after each. Each drawable's bounds are set from its intrinsic size
        // before it is wrapped in a span.
        String iconText = getString(R.string.inday_chart_note);
        SpannableString iconSpan = new SpannableString(iconText);
        Drawable drawable1 = getResources().getDrawable(R.drawable.chart_dot_normal);
        Drawable drawable2 = getResources().getDrawable(R.drawable.chart_dot_exception);
        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
        iconSpan.setSpan(new CenterImageSpan(drawable1, DynamicDrawableSpan.ALIGN_BASELINE), iconText.indexOf("X"), iconText.indexOf("X") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconSpan.setSpan(new CenterImageSpan(drawable2, DynamicDrawableSpan.ALIGN_BASELINE), iconText.indexOf("Y"), iconText.indexOf("Y") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mIconNoteTxt.setText(iconSpan);

        // 每日报告
        mDateTime = (TextView) findViewById(R.id.report_time);
        mPitem = (LinearLayout) findViewById(R.id.pitem);
        mSitem = (LinearLayout) findViewById(R.id.sitem);
        mPitemNilTxt = (TextView) findViewById(R.id.pitem_no_content);
        mSitemNilTxt = (TextView) findViewById(R.id.sitem_no_content);
        mIndayReport = (TextView) findViewById(R.id.inday_report);
        mIndayAdvice = (TextView) findViewById(R.id.inday_expert_advice);
        mIndayDataView = findViewById(R.id.inday_data);
        mNoIndayDataView = findViewById(R.id.no_inday_data);

        mCalendarView = (CalendarView) findViewById(R.id.calendar);
        // Tapping a day stores it in mSelDate, shows it as year-month-day, and requests that day's
        // data (1013) behind a progress dialog that the 1013 handler dismisses. Without a care id
        // only a toast appears, though mSelDate and the date text have already changed.
        mCalendarView.setOnClickCalendarItem(new ClickCalendarItem() {

            @Override
            public void onClickCalendarItem(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                mSelDate[0] = year;
                mSelDate[1] = month;
                mSelDate[2] = day;
                StringBuffer sb = new StringBuffer();
                // Month and day are zero-padded below 10, so month 7 and day 5 print as "07" and
                // "05".
                sb.append(year).append("-").append(month < 10 ? ("0" + month) : month).append("-").append(day < 10 ? ("0" + day) : day);
                mDateTime.setText(sb.toString());

                String careid = AccountSession.getInstance().getCareId();
                if (TextUtils.isEmpty(careid)) {
                    showToast(R.string.please_select_care);
                } else {
                    // The request uses mDateFormat's slash pattern rather than the dashed display
                    // text. It records the same string in mInDayDate for the show-all footers.
                    String dateVal = mDateFormat.format(date);
                    mInDayDate = dateVal;
                    showProgressDialog();
                    requestAsync(1013, "TrendChart/MonitorDataInDay", MonitorDataInDayBean.class, "careid", careid, "date", dateVal);
                }
            }
        });
        mCalendarView.setOnPageChangedCallBack(new CalendarView.OnPageChangedCallBack() {
            @Override
            public void onPageChanged(int year, int month) {
                // Swiping to another month records it in mOverViewMonth before the care-id check,
                // so later refreshes ask for the month on screen. The 1019 handler then puts the
                // day flags onto the calendar's current page adapter.
                mOverViewMonth[0] = year;
                mOverViewMonth[1] = month;
                String careid = AccountSession.getInstance().getCareId();
                if (TextUtils.isEmpty(careid)) {
                    showToast(R.string.please_select_care);
                } else {
                    showProgressDialog();
                    requestAsync(1019, "TrendChart/OverView", MonthOverviewBean.class, "careid", careid, "year", String.valueOf(year), "month", String.valueOf(month));
                    LogUtils.logInfo("MONTH_OVERVIEW" + " year = " + year + " month = " + month);
                }
            }
        });
        // Runs once after the first layout pass: the calendar is told to display the current
        // month, then the listener removes itself so later layouts do not reset the shown month.
        mCalendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtils.logInfo("aaa onGlobalLayout");
                mCalendarView.displayCurrentMonth();
                mCalendarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The initial date text uses the same zero padding as the click handler and shows today,
        // matching what setCurrentDate stores into mSelDate.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("-").append(month < 10 ? ("0" + month) : month).append("-").append(day < 10 ? ("0" + day) : day);
        mDateTime.setText(sb.toString());

        // 图表
        mTab2Chart1 = (LineChartView) findViewById(R.id.tab2chart1);
        mTab2Chart2 = (LineChartView) findViewById(R.id.tab2chart2);
        mTab2Chart3 = (LineChartView) findViewById(R.id.tab2chart3);

        mTab2Chart1NoDataTxt = (TextView) findViewById(R.id.tab2chart1_no_data);
        mTab2Chart2NoDataTxt = (TextView) findViewById(R.id.tab2chart2_no_data);
        mTab2Chart3NoDataTxt = (TextView) findViewById(R.id.tab2chart3_no_data);
        mNoteView = findViewById(R.id.presure_note_view);

        // The popup is made focusable and given an empty ColorDrawable background. Its list
        // updates come back through onPopListUpdate, which decides whether the title shows a
        // drop-down arrow.
        mListPopWindow = new ListPopWindow(getContext());
        mListPopWindow.setFocusable(true);
        mListPopWindow.setBackgroundDrawable(new ColorDrawable());
        mListPopWindow.setOnUpdatePopListListener(new UpdatePopListListener() {

            @Override
            public void onPopListUpdate(ArrayList<Cares> cares) {
                // The arrow appears only when there are at least two people to choose between. A
                // null, empty or one-entry list removes every compound drawable from the title.
                if (cares == null || cares.size() <= 1) {
                    // 设置不显示箭头
                    mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_titlebar_btn_more_arrow_normal, 0);
                }
            }
        });
        findViewById(R.id.manual_input_view).setOnClickListener(this);

        mTab1View = findViewById(R.id.tab1view);
        mTab2View = findViewById(R.id.tab2view);
        mTab3View = findViewById(R.id.tab3view);
        mRadioBtn1 = (RadioButton) findViewById(R.id.tab1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.tab2);
        mRadioBtn3 = (RadioButton) findViewById(R.id.tab3);
        mTabs = (RadioGroup) findViewById(R.id.tab);
        // Each case shows its own panel, hides the other two, moves the underline indicator to the
        // tab's index 0, 1 or 2, and logs a click event through UmengUtils.
        mTabs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab1:
                        mTab1View.setVisibility(View.VISIBLE);
                        mTab2View.setVisibility(View.GONE);
                        mTab3View.setVisibility(View.GONE);
                        mUnderlinePageIndicator.setCurrentItem(0);
                        UmengUtils.onEvent("runChart_001_click");
                        break;
                    case R.id.tab2:
                        mTab1View.setVisibility(View.GONE);
                        mTab2View.setVisibility(View.VISIBLE);
                        mTab3View.setVisibility(View.GONE);
                        mUnderlinePageIndicator.setCurrentItem(1);
                        UmengUtils.onEvent("runChart_002_click");
                        break;
                    case R.id.tab3:
                        mTab1View.setVisibility(View.GONE);
                        mTab2View.setVisibility(View.GONE);
                        mTab3View.setVisibility(View.VISIBLE);
                        mUnderlinePageIndicator.setCurrentItem(2);
                        UmengUtils.onEvent("runChart_003_click");
                        break;
                    default:
                        break;
                }
            }
        });
        // Checked after the listener is attached, so a change to tab1 here goes through the
        // visibility switch above.
        mTabs.check(R.id.tab1);
        // A cached people list is used directly. Otherwise the list is fetched (2001), and the
        // result handler fills the title, the popup and the cache.
        ArrayList<Cares> lists = FollowCache.getInstance().getCares();
        if (lists != null) {
            setTitleData(lists);
        } else {
            requestAsync(2001, "HomePage/Cares", FollowPeopleBean.class);
        }

        // All three show-all buttons go through onClick, which opens the full data screens without
        // a date extra.
        findViewById(R.id.pressure_show_all_values).setOnClickListener(this);
        findViewById(R.id.sugar_show_all_values).setOnClickListener(this);
        findViewById(R.id.sugar_show_all_values2).setOnClickListener(this);
    }

    /**
     * Loads the popup with the list and titles the screen with the nickname of the stored care id.
     * When no id is stored, it uses the first entry flagged default. When nothing matches, the
     * title keeps its previous text; a null list changes nothing.
     */
    private void setTitleData(ArrayList<Cares> lists) {
        if (lists != null) {
            mListPopWindow.updatePopList(lists);
            String string = AccountSession.getInstance().getCareId();
            if (!TextUtils.isEmpty(string)) {
                // 该用户已经选择过默认关注人
                int careid = 0;
                // A care id that fails to parse leaves careid at 0, so only a person whose id is 0
                // could then match.
                try {
                    careid = Integer.parseInt(string);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                for (Cares item : lists) {
                    // 如果标题上显示的关注人和本地存储的关注人相同，修改标题显示
                    if (item.getCareid() == careid) {
                        mTitleText.setText(item.getNickname());
                        break;
                    }
                }
            } else {
                // 显示默认关注人
                for (Cares item : lists) {
                    if (item.getIsdefault()) {
                        mTitleText.setText(item.getNickname());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置血压详情的view
     */
    private boolean setPressureItemView(ArrayList<Bps> pitems) {
        // Old rows are removed first so a newly chosen day never shows leftovers. On null or empty
        // input the no-content text replaces the container and the method returns false.
        if (mPitem.getChildCount() > 0) {
            mPitem.removeAllViews();
        }
        if (pitems == null || pitems.size() == 0) {
            mPitem.setVisibility(View.GONE);
            mPitemNilTxt.setVisibility(View.VISIBLE);
            return false;
        } else {
            mPitem.setVisibility(View.VISIBLE);
            mPitemNilTxt.setVisibility(View.GONE);
        }
        int size = pitems.size();
        for (int i = 0; i < size; i++) {
            Bps pb = pitems.get(i);
            // A null entry ends the loop, so the entries after it get no rows, while size still
            // counts them for the last-row and footer checks.
            if (pb == null) {
                break;
            }
            View pitem = View.inflate(getContext(), R.layout.data_inday_pressure_item, null);
            View pitemLine = pitem.findViewById(R.id.p_line);
            View titleLine = pitem.findViewById(R.id.item_title);
            TextView pt1 = (TextView) pitem.findViewById(R.id.pt1_value);
            TextView pt2 = (TextView) pitem.findViewById(R.id.pt2_value);
            TextView pt3 = (TextView) pitem.findViewById(R.id.pt3_value);
            TextView pt4 = (TextView) pitem.findViewById(R.id.ptime);
            ImageView pt5 = (ImageView) pitem.findViewById(R.id.pt1_status);
            ImageView pt6 = (ImageView) pitem.findViewById(R.id.pt2_status);
            ImageView pt7 = (ImageView) pitem.findViewById(R.id.pt3_status);
            // The last row hides its divider and only the first row keeps its header block. With
            // three readings, row 0 has header and divider, row 1 divider only, and row 2 neither.
            if (i == size - 1) {
                pitemLine.setVisibility(View.GONE);
            }
            if (i != 0) {
                titleLine.setVisibility(View.GONE);
            }
            pt4.setText(pb.getTime());
            pt1.setText(String.valueOf(pb.getSys()));
            pt2.setText(String.valueOf(pb.getDia()));
            pt3.setText(String.valueOf(pb.getPul()));
            // Each of the three status codes maps to an icon: 0 clears it, 1 shows status_up, -1
            // shows status_down, and any other value leaves the layout's default image.
            switch (pb.getSys_sta()) { // 血压高压 0-正常 1-过高 -1-过低
                case 0:
                    pt5.setImageDrawable(null);
                    break;
                case 1:
                    pt5.setImageResource(R.drawable.status_up);
                    break;
                case -1:
                    pt5.setImageResource(R.drawable.status_down);
                    break;
                default:
                    break;
            }
            switch (pb.getDia_sta()) {
                case 0:
                    pt6.setImageDrawable(null);
                    break;
                case 1:
                    pt6.setImageResource(R.drawable.status_up);
                    break;
                case -1:
                    pt6.setImageResource(R.drawable.status_down);
                    break;
                default:
                    break;
            }
            switch (pb.getPul_sta()) {
                case 0:
                    pt7.setImageDrawable(null);
                    break;
                case 1:
                    pt7.setImageResource(R.drawable.status_up);
                    break;
                case -1:
                    pt7.setImageResource(R.drawable.status_down);
                    break;
                default:
                    break;
            }
            mPitem.addView(pitem);
        }
        // Five or more readings add a footer that opens PressureDataActivity. The date extra is
        // read when tapped, so it is the latest requested day at that moment, not necessarily the
        // day these rows were built from.
        if (size >= 5) {
            View bottomView = View.inflate(getContext(), R.layout.data_inday_last_item, null);
            TextView allSugarData = (TextView) bottomView.findViewById(R.id.btn_all_data);
            allSugarData.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PressureDataActivity.class);
                    intent.putExtra("date", mInDayDate);
                    startActivity(intent, true);
                }
            });
            mPitem.addView(bottomView);
        }
        return true;
    }

    /**
     * 设置血糖详情的view
     */
    private boolean setSugarItemView(ArrayList<Glus> sitems) {
        if (mSitem.getChildCount() > 0) {
            mSitem.removeAllViews();
        }
        if (sitems == null || sitems.size() == 0) {
            mSitem.setVisibility(View.GONE);
            mSitemNilTxt.setVisibility(View.VISIBLE);
            return false;
        } else {
            mSitem.setVisibility(View.VISIBLE);
            mSitemNilTxt.setVisibility(View.GONE);
        }
        int size = sitems.size();
        for (int i = 0; i < size; i++) {
            Glus sg = sitems.get(i);
            // As with pressure rows, a null entry stops the loop while size still includes the
            // later entries.
            if (sg == null) {
                break;
            }
            View sitem = View.inflate(getContext(), R.layout.data_inday_sugar_item, null);
            TextView st1 = (TextView) sitem.findViewById(R.id.stype);
            TextView st2 = (TextView) sitem.findViewById(R.id.st1_value);
            TextView st4 = (TextView) sitem.findViewById(R.id.stime);
            ImageView st5 = (ImageView) sitem.findViewById(R.id.st1_status);
            View pitemLine = sitem.findViewById(R.id.p_line);
            // Only the divider of the last row is hidden. Sugar rows have no header block to
            // suppress.
            if (i == size - 1) {
                pitemLine.setVisibility(View.GONE);
            }
            // Only state 2 is labelled before-meal; every other state value gets the after-meal
            // label.
            if (sg.getState() == 2) {
                // 餐前
                st1.setText(R.string.before_meal);
            } else {
                st1.setText(R.string.after_meal);
            }
            st2.setText(String.valueOf(sg.getGlu()));
            st4.setText(sg.getTime());
            // Same icon mapping as the pressure statuses: 0 clears, 1 up, -1 down, and other codes
            // keep the default.
            switch (sg.getGlu_sta()) {
                case 0:
                    st5.setImageDrawable(null);
                    break;
                case 1:
                    st5.setImageResource(R.drawable.status_up);
                    break;
                case -1:
                    st5.setImageResource(R.drawable.status_down);
                    break;
                default:
                    break;
            }
            mSitem.addView(sitem);
        }
        // Five or more readings add a footer opening SugarDataActivity with mInDayDate, read when
        // the footer is tapped.
        if (size >= 5) {
            View bottomView = View.inflate(getContext(), R.layout.data_inday_last_item, null);
            TextView allSugarData = (TextView) bottomView.findViewById(R.id.btn_all_data);
            allSugarData.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SugarDataActivity.class);
                    intent.putExtra("date", mInDayDate);
                    startActivity(intent, true);
                }
            });
            mSitem.addView(bottomView);
        }
        return true;
    }

    @Override
    public void onTaskResult(int taskID, Object param, BaseBean result) {
        // Dispatches on task id after the base class has seen the result. Each cast matches the
        // bean class that this class's requestAsync calls pass for that id.
        super.onTaskResult(taskID, param, result);
        switch (taskID) {
            case 2001:
                // Only a successful, non-empty list is applied. The title is set before the cache
                // and stored id are updated, so setTitleData matches against the id stored
                // earlier. The first person flagged default then becomes the saved care id.
                if (result.isStatusSuccess()) {
                    FollowPeopleBean bean = (FollowPeopleBean) result;
                    ArrayList<Cares> lists = bean.getData().getList();
                    if (lists != null && lists.size() > 0) {
                        setTitleData(lists);
                        // 缓存全部关注人
                        FollowCache.getInstance().setCares(lists);
                        for (Cares item : lists) {
                            if (item.getIsdefault()) {
                                // 保存默认关注人id
                                AccountSession.getInstance().saveMostCareId(String.valueOf(item.getCareid()));
                                break;
                            }
                        }
                    }

                }
                break;
            case 1013:
                // Both requestData and calendar taps issue 1013, and the dialog is dismissed
                // whether or not this result succeeded.
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    MonitorDataInDayBean dataInDayBean = (MonitorDataInDayBean) result;
                    MonitorDataInDayBean.Data data = dataInDayBean.getData();
                    // 设置报告
                    if (data.getReport() != null && data.getReport().size() > 0) {
                        // Report and advice items are numbered from 1 and joined by newlines
                        // without a trailing one: items a and b give "1.a", a newline, then "2.b".
                        // An empty or null list shows the empty-data text instead.
                        StringBuffer sb = new StringBuffer();
                        int reportSize = data.getReport().size();
                        for (int i = 0; i < reportSize; i++) {
                            sb.append(i + 1).append(".").append(data.getReport().get(i));
                            if (i < reportSize - 1) {
                                sb.append("\n");
                            }
                        }
                        mIndayReport.setText(sb.toString());
                    } else {
                        mIndayReport.setText(R.string.txt_empty_data);
                    }
                    // 设置专家建议
                    if (data.getAdvice() != null && data.getAdvice().size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        int adviceSize = data.getAdvice().size();
                        for (int i = 0; i < adviceSize; i++) {
                            sb.append(i + 1).append(".").append(data.getAdvice().get(i));
                            if (i < adviceSize - 1) {
                                sb.append("\n");
                            }
                        }
                        mIndayAdvice.setText(sb.toString());
                    } else {
                        mIndayAdvice.setText(R.string.txt_empty_data);
                    }

                    // Both builders run every time so each container is reset. Only when both
                    // lists are empty does the whole day area switch to the no-data view.
                    boolean hasPressure = setPressureItemView(dataInDayBean.getData().getBps());
                    boolean hasSugar = setSugarItemView(dataInDayBean.getData().getGlus());
                    if (!hasPressure && !hasSugar) {
                        mIndayDataView.setVisibility(View.GONE);
                        mNoIndayDataView.setVisibility(View.VISIBLE);
                    } else {
                        mIndayDataView.setVisibility(View.VISIBLE);
                        mNoIndayDataView.setVisibility(View.GONE);
                    }
                } else {
                    showToast(result.getMsg());
                }
                break;
            case 1019:
                // A null overview list returns from the whole method, leaving the previous flags
                // on the calendar. Otherwise the current page's flags are reset, and each overview
                // day that exists in the page's day map gets its three flags; days missing from
                // the map are skipped.
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    MonthOverviewBean monthOverviewBean = (MonthOverviewBean) result;
                    ArrayList<OverView> monthData = monthOverviewBean.getData().getOverview();
                    if (monthData == null) {
                        return;
                    }
                    // The flags go onto whichever page the calendar shows when the response
                    // arrives. A null adapter skips the update.
                    CalendarGridViewAdapter calendarGridViewAdapter = mCalendarView.getCurCalendarPagerAdapter();
                    if (calendarGridViewAdapter != null) {
                        calendarGridViewAdapter.resetFlags();
                        HashMap<Integer, CalendarItem> map = calendarGridViewAdapter.getMap();
                        for (OverView obj : monthData) {
                            if (map.containsKey(obj.getDay())) {
                                CalendarItem calendarItem = map.get(obj.getDay());
                                calendarItem.flag1 = obj.isBp();
                                calendarItem.flag2 = obj.isGlu();
                                calendarItem.flag3 = obj.isHr();
                            }
                        }
                        calendarGridViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result.getMsg());
                }
                break;
            case 1028:
                // Ends pull-to-refresh first, even on failure or null data. One response then
                // rebuilds the report, the advice, the pressure chart and both sugar charts.
                mRefreshableView.finishRefresh();
                if (result.isStatusSuccess()) {
                    ChartMonthBean chartMonthBean = (ChartMonthBean) result;
                    ChartMonthBean.Data data = chartMonthBean.getData();
                    if (data != null) {
                        // 设置报告
                        if (data.getReport() != null && data.getReport().size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            int reportSize = data.getReport().size();
                            for (int i = 0; i < reportSize; i++) {
                                sb.append(i + 1).append(".").append(data.getReport().get(i));
                                if (i < reportSize - 1) {
                                    sb.append("\n");
                                }
                            }
                            mReportText.setText(sb.toString());
                        } else {
                            mReportText.setText(R.string.txt_empty_data);
                        }
                        // 设置专家建议
                        if (data.getAdvice() != null && data.getAdvice().size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            int adviceSize = data.getAdvice().size();
                            for (int i = 0; i < adviceSize; i++) {
                                sb.append(i + 1).append(".").append(data.getAdvice().get(i));
                                if (i < adviceSize - 1) {
                                    sb.append("\n");
                                }
                            }
                            mAdviceText.setText(sb.toString());
                        } else {
                            mAdviceText.setText(R.string.txt_empty_data);
                        }

                        // The lookup maps and header texts are cleared before rebuilding, so after
                        // an empty response taps find no stale readings and the headers stay
                        // empty.
                        mPressureByIndex.clear();
                        mValueDate1.setText(R.string.empty);
                        if (data.getBp() != null && data.getBp().size() > 0) {
                            // One chart gets three lines, in order: sys, dia and pul. Each line is
                            // built from the same bp entries, so a point's position is the same
                            // across all three lines.
                            ArrayList<ArrayList<PointUnit>> allLine1 = new ArrayList<ArrayList<PointUnit>>();
                            mTab2Chart1.setVisibility(View.VISIBLE);
                            mTab2Chart1NoDataTxt.setVisibility(View.GONE);
                            mNoteView.setVisibility(View.VISIBLE);
                            // 血压分别为高压, 低压, 脉率
                            ArrayList<PointUnit> line1 = new ArrayList<PointUnit>();
                            ArrayList<PointUnit> line2 = new ArrayList<PointUnit>();
                            ArrayList<PointUnit> line3 = new ArrayList<PointUnit>();
                            // mapValues holds the median of sys, dia and pul for each reading
                            // index, found by sorting the three and taking the middle. For
                            // example, sys 130, dia 85 and pul 72 sort to 72, 85, 130, so 85 is
                            // stored. The same SparseArray is passed to the chart on every pass,
                            // so after the loop it holds every index.
                            SparseArray<Float> mapValues = new SparseArray<Float>();
                            float[] values = new float[3];
                            for (int i = 0; i < data.getBp().size(); i++) {
                                Bp bp = data.getBp().get(i);
                                PressureValue pressureValue = new PressureValue();
                                pressureValue.sys = bp.getSys();
                                pressureValue.dia = bp.getDia();
                                pressureValue.pul = bp.getPul();
                                pressureValue.sysHealth = bp.getSyshealth();
                                pressureValue.diaHealth = bp.getDiahealth();
                                pressureValue.pulHealth = bp.getPulhealth();
                                pressureValue.testTime = bp.getTest();
                                // mPressureByIndex is keyed by the reading's position in the bp
                                // list. The select listener looks readings up by the point's x, so
                                // x must equal this position.
                                mPressureByIndex.put(i, pressureValue);
                                PointUnit item1 = new PointUnit();
                                PointUnit item2 = new PointUnit();
                                PointUnit item3 = new PointUnit();
                                item1.pointValue = bp.getSys();
                                item2.pointValue = bp.getDia();
                                item3.pointValue = bp.getPul();
                                item1.status = bp.getSyshealth();
                                item2.status = bp.getDiahealth();
                                item3.status = bp.getPulhealth();
                                item1.time = bp.getTest();
                                item2.time = bp.getTest();
                                item3.time = bp.getTest();
                                line1.add(item1);
                                line2.add(item2);
                                line3.add(item3);
                                values[0] = pressureValue.sys;
                                values[1] = pressureValue.dia;
                                values[2] = pressureValue.pul;
                                Arrays.sort(values);
                                mapValues.put(i, values[1]);
                                mTab2Chart1.setMidValues(mapValues);
                                // 显示最后一个点的值
                                if (i == data.getBp().size() - 1) {
                                    SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                    SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                    String sys = String.valueOf(pressureValue.sys);
                                    String dia = String.valueOf(pressureValue.dia);
                                    String pul = String.valueOf(pressureValue.pul);
                                    int sysId = pressureValue.sysHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                    int diaId = pressureValue.diaHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                    int pulId = pressureValue.pulHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                    sbTitle.append(getString(R.string.blood_presure_type3)).append(":").append(sys);
                                    sbTitle.setSpan(new ForegroundColorSpan(getColor(sysId)), sbTitle.length() - sys.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sbTitle.append(getString(R.string.presure_division)).append(dia);
                                    sbTitle.setSpan(new ForegroundColorSpan(getColor(diaId)), sbTitle.length() - dia.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sbTitle.append(getString(R.string.space6unit) + getString(R.string.heart_rate)).append(":").append(pul);
                                    sbTitle.setSpan(new ForegroundColorSpan(getColor(pulId)), sbTitle.length() - pul.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    subTitle.append(getString(R.string.txt_time)).append(":").append(pressureValue.testTime);
                                    mValueDate1.setText(sbTitle);
                                    mValueDate1_time.setText(subTitle);
                                }
                            }
                            allLine1.add(line1);
                            allLine1.add(line2);
                            allLine1.add(line3);
                            // 设置值选择联动
                            mTab2Chart1.setOnValueTouchListener(new LineChartOnValueSelectListener() {

                                @Override
                                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                                    int index = (int) value.getX();
                                    PressureValue pressureValue = mPressureByIndex.get(index);
                                    if (pressureValue != null) {
                                        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                        SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                        String sys = String.valueOf(pressureValue.sys);
                                        String dia = String.valueOf(pressureValue.dia);
                                        String pul = String.valueOf(pressureValue.pul);
                                        int sysId = pressureValue.sysHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                        int diaId = pressureValue.diaHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                        int pulId = pressureValue.pulHealth == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                        sbTitle.append(getString(R.string.blood_presure_type3)).append(":").append(sys);
                                        sbTitle.setSpan(new ForegroundColorSpan(getColor(sysId)), sbTitle.length() - sys.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        sbTitle.append(getString(R.string.presure_division)).append(dia);
                                        sbTitle.setSpan(new ForegroundColorSpan(getColor(diaId)), sbTitle.length() - dia.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        sbTitle.append(getString(R.string.space6unit) + getString(R.string.heart_rate)).append(":").append(pul);
                                        sbTitle.setSpan(new ForegroundColorSpan(getColor(pulId)), sbTitle.length() - pul.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mValueDate1.setText(sbTitle);
                                        subTitle.append(getString(R.string.txt_time)).append(":").append(pressureValue.testTime);
                                        mValueDate1_time.setText(subTitle);
                                    }
                                }

                                @Override
                                public void onValueDeselected() {
                                }
                            });
                            // 阈值
                            ArrayList<Float> thresholds1 = new ArrayList<Float>();
                            // Fixed threshold values for the pressure chart. drawChart hands them
                            // to generateData together with the three lines, unchanged.
                            thresholds1.add(80.0f);
                            thresholds1.add(100.0f);
                            thresholds1.add(120.0f);
                            drawChart(mTab2Chart1, false, allLine1, thresholds1);
                        } else {
                            // 无血压数据
                            mTab2Chart1.setVisibility(View.GONE);
                            mTab2Chart1NoDataTxt.setVisibility(View.VISIBLE);
                            mNoteView.setVisibility(View.GONE);
                            mValueDate1.setText(R.string.empty);
                        }

                        // Cleared before the check so the sugar headers and tap lookups hold
                        // nothing from the previous response when this one has no sugar readings.
                        mSugarTimeByKey.clear();
                        mValueDate2.setText(R.string.empty);
                        mValueDate3.setText(R.string.empty);
                        if (data.getBg() != null && data.getBg().size() > 0) {
                            ArrayList<ArrayList<PointUnit>> allLine2 = new ArrayList<ArrayList<PointUnit>>();
                            ArrayList<ArrayList<PointUnit>> allLine3 = new ArrayList<ArrayList<PointUnit>>();
                            // 餐前和餐后血糖
                            final ArrayList<PointUnit> line2 = new ArrayList<PointUnit>();
                            final ArrayList<PointUnit> line3 = new ArrayList<PointUnit>();
                            for (int i = 0; i < data.getBg().size(); i++) {
                                Bg bg = data.getBg().get(i);
                                PointUnit item = new PointUnit();
                                item.pointValue = bg.getBloodglu();
                                // A value exactly equal to 3.9, the lower threshold both sugar
                                // charts get, is plotted 0.1 higher, at about 4.0, and flagged
                                // isVirtualNum. Every text display subtracts the 0.1 again, so the
                                // header and tap text show 3.9.
                                if (item.pointValue == 3.9f) {
                                    item.pointValue += 0.1f;
                                    item.isVirtualNum = true;
                                } else {
                                    item.isVirtualNum = false;
                                }
                                item.status = bg.getBghealth();
                                item.time = bg.getTest();
                                if (bg.getBgstate() == 2) {
                                    line2.add(item);
                                    mSugarTimeByKey.put(1 + "-" + (line2.size() - 1), bg.getTest());
                                } else {
                                    line3.add(item);
                                    mSugarTimeByKey.put(0 + "-" + (line3.size() - 1), bg.getTest());
                                }
                            }
                            // Each header shows the newest point of its line, with the 0.1 shift
                            // undone for flagged points. A line with no points keeps the empty
                            // text set before the check.
                            int line2Size = line2.size();
                            if (line2Size > 0) {
                                PointUnit item = line2.get(line2Size - 1);
                                SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                float numf1 = item.pointValue;
                                int numId1 = item.status == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                sbTitle.append(getString(R.string.blood_sugar)).append(":");
                                String num1 = String.valueOf(item.isVirtualNum ? numf1 - 0.1f : numf1);
                                sbTitle.append(num1);
                                sbTitle.setSpan(new ForegroundColorSpan(getColor(numId1)), sbTitle.length() - num1.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                subTitle.append(getString(R.string.txt_time)).append(":").append(item.time);
                                mValueDate2.setText(sbTitle);
                                mValueDate2_time.setText(subTitle);
                            }
                            int line3Size = line3.size();
                            if (line3Size > 0) {
                                PointUnit item = line3.get(line3Size - 1);
                                SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                float numf2 = item.pointValue;
                                int numId2 = item.status == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                sbTitle.append(getString(R.string.blood_sugar)).append(":");
                                String num2 = String.valueOf(item.isVirtualNum ? numf2 - 0.1f : numf2);
                                sbTitle.append(num2);
                                sbTitle.setSpan(new ForegroundColorSpan(getColor(numId2)), sbTitle.length() - num2.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                subTitle.append(getString(R.string.txt_time)).append(":").append(item.time);
                                mValueDate3.setText(sbTitle);
                                mValueDate3_time.setText(subTitle);
                            }

                            // Each sugar chart is shown only when its own line has points. The
                            // other shows its no-data text even though the bg list was non-empty.
                            if (line2.size() > 0) {
                                mTab2Chart2.setVisibility(View.VISIBLE);
                                mTab2Chart2NoDataTxt.setVisibility(View.GONE);
                            } else {
                                mTab2Chart2.setVisibility(View.GONE);
                                mTab2Chart2NoDataTxt.setVisibility(View.VISIBLE);
                            }

                            if (line3.size() > 0) {
                                mTab2Chart3.setVisibility(View.VISIBLE);
                                mTab2Chart3NoDataTxt.setVisibility(View.GONE);
                            } else {
                                mTab2Chart3.setVisibility(View.GONE);
                                mTab2Chart3NoDataTxt.setVisibility(View.VISIBLE);
                            }

                            allLine2.add(line2);
                            allLine3.add(line3);
                            // 设置值选择联动
                            mTab2Chart2.setOnValueTouchListener(new LineChartOnValueSelectListener() {

                                @Override
                                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                                    // The key is built from x, so x must equal the point's
                                    // position in line2. The same position indexes line2 to learn
                                    // whether the value was shifted. Value and colour come from
                                    // the chart's PointValue, and the time from mSugarTimeByKey.
                                    String key = 1 + "-" + (int) value.getX();
                                    if (mSugarTimeByKey.containsKey(key)) {
                                        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                        SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                        PointUnit unit = line2.get((int) value.getX());
                                        float numf1 = unit.isVirtualNum ? value.getY() - 0.1f : value.getY();
                                        int numId1 = value.getStatus() == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                        sbTitle.append(getString(R.string.blood_sugar)).append(":");
                                        String num1 = String.valueOf(numf1);
                                        sbTitle.append(num1);
                                        sbTitle.setSpan(new ForegroundColorSpan(getColor(numId1)), sbTitle.length() - num1.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        subTitle.append(getString(R.string.txt_time)).append(":").append(mSugarTimeByKey.get(key));
                                        mValueDate2.setText(sbTitle);
                                        mValueDate2_time.setText(subTitle);
                                    }
                                }

                                @Override
                                public void onValueDeselected() {

                                }
                            });
                            // 设置值选择联动
                            mTab2Chart3.setOnValueTouchListener(new LineChartOnValueSelectListener() {

                                @Override
                                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                                    // Same lookup for line3, under the "0-" prefix. The shift is
                                    // undone from the PointUnit at that position.
                                    String key = 0 + "-" + (int) value.getX();
                                    if (mSugarTimeByKey.containsKey(key)) {
                                        SpannableStringBuilder sbTitle = new SpannableStringBuilder();
                                        SpannableStringBuilder subTitle = new SpannableStringBuilder();
                                        PointUnit unit = line3.get((int) value.getX());
                                        float numf1 = unit.isVirtualNum ? value.getY() - 0.1f : value.getY();
                                        int numId1 = value.getStatus() == 1 ? R.color.chart_dot2_color : R.color.text_color;
                                        sbTitle.append(getString(R.string.blood_sugar)).append(":");
                                        String num1 = String.valueOf(numf1);
                                        sbTitle.append(num1);
                                        sbTitle.setSpan(new ForegroundColorSpan(getColor(numId1)), sbTitle.length() - num1.length(), sbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        subTitle.append(getString(R.string.txt_time)).append(":").append(mSugarTimeByKey.get(key));
                                        mValueDate3.setText(sbTitle);
                                        mValueDate3_time.setText(subTitle);
                                    }
                                }

                                @Override
                                public void onValueDeselected() {

                                }
                            });

                            // 阈值
                            ArrayList<Float> thresholds2myBdaysugar = new ArrayList<Float>();
                            // Both sugar charts share the 3.9 lower bound. The upper bound is 6.1
                            // for mTab2Chart2 and 7.2 for mTab2Chart3.
                            thresholds2myBdaysugar.add(3.9f);
                            thresholds2myBdaysugar.add(6.1f);
                            ArrayList<Float> thresholds2youBdaysugar = new ArrayList<Float>();
                            thresholds2youBdaysugar.add(3.9f);
                            thresholds2youBdaysugar.add(7.2f);

                            drawChart(mTab2Chart2, false, allLine2, thresholds2myBdaysugar);
                            drawChart(mTab2Chart3, false, allLine3, thresholds2youBdaysugar);
                        } else {
                            // 无血糖
                            mTab2Chart2.setVisibility(View.GONE);
                            mTab2Chart2NoDataTxt.setVisibility(View.VISIBLE);
                            mTab2Chart3.setVisibility(View.GONE);
                            mTab2Chart3NoDataTxt.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    showToast(result.getMsg());
                }
                break;
            default:
                break;
        }
    }

    // 绘制图表
    private void drawChart(LineChartView chart, boolean isCubic, ArrayList<ArrayList<PointUnit>> allLine, ArrayList<Float> thresholds) {
        // Configures one chart and hands it the lines and thresholds: zoom on, axes off,
        // horizontal container scrolling. The isCubic argument goes to setHasAxesX, and every call
        // in this class passes false.
        chart.setHasAxesX(isCubic);
        chart.setZoomEnabled(true);
        chart.setHasAxes(false);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chart.generateData(allLine, thresholds);
    }

    @Override
    protected boolean isHasFootMenuFragment() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text:
                // The people popup drops down under the title bar view rather than under the
                // tapped text.
                mListPopWindow.showAsDropDown(mTitleView);
                break;
            case R.id.manual_input_view:
                // 手动输入首页
                Intent intent = new Intent(getActivity(), ManualInputActivity.class);
                startActivity(intent, true);
                break;
            case R.id.pressure_show_all_values:
                // 显示血压所有区间统计点记录
                UmengUtils.onEvent("runChart_005_click");
                Intent intent1 = new Intent(getActivity(), PressureDataActivity.class);
                startActivity(intent1, true);
                break;
            case R.id.sugar_show_all_values:
            case R.id.sugar_show_all_values2:
                // 显示血糖所有区间统计记录
                UmengUtils.onEvent("runChart_004_click");
                Intent intent2 = new Intent(getActivity(), SugarDataActivity.class);
                startActivity(intent2, true);
                break;
            default:
                break;
        }
    }

    /**
     * All reloads here use the care id that AccountSession holds at that moment. The refresh and
     * person-change actions always reload; the add-person action reloads only when a care id came
     * with it.
     */
    private class ChartFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_REFRESH_MONITOR_INDAY".equals(intent.getAction())) {
                // 刷新数据
                requestData(true, true);
                requestChartData();
            } else if ("ACTION_CHANGE_FELLOW_PEOPLE".equals(intent.getAction())) {
                // A missing extra reads as 0. The title changes only when a cached person has this
                // id, while the reload itself uses AccountSession's id, not this extra.
                int careId = intent.getIntExtra("EXTRA_CARE_ID", 0);
                requestData(true, true);
                requestChartData();
                ArrayList<Cares> cares = FollowCache.getInstance().getCares();
                if (cares != null) {
                    for (Cares item : cares) {
                        if (item.getCareid() == careId) {
                            mTitleText.setText(item.getNickname());
                            break;
                        }
                    }
                }
            } else if ("ACTION_ADD_FOLLOW_PEOPLE".equals(intent.getAction())) {
                // The popup list is refreshed from the cache whether or not an id came along. An
                // id of -1 means none was sent, so there is no reload and no title change.
                ArrayList<Cares> lists = FollowCache.getInstance().getCares();
                mListPopWindow.updatePopList(lists);
                int careId = intent.getIntExtra("EXTRA_CARE_ID", -1);
                if (careId != -1) {
                    requestData(true, true);
                    requestChartData();
                    if (lists != null) {
                        for (Cares item : lists) {
                            if (item.getCareid() == careId) {
                                mTitleText.setText(item.getNickname());
                                break;
                            }
                        }
                    }
                }
            } else if ("ACTION_SCROLL_CHART".equals(intent.getAction())) {
                intent.getIntExtra("tag", 0);
                // Scrolls the page to half the screen height as reported by DensityUtils. The
                // guard covers a broadcast arriving before initView has run.
                if (mScrollView != null) {
                    mScrollView.scrollTo(0, (DensityUtils.screenHeight / 2));
                }
            }
        }


    }

    /**
     * mPressureByIndex maps a bp list position to its reading, and mSugarTimeByKey maps
     * "<line>-<index>" to a test time. Both are rebuilt on every 1028 response.
     */
    private HashMap<Integer, PressureValue> mPressureByIndex = new HashMap<Integer, TabRunChartFragment.PressureValue>();
    private HashMap<String, String> mSugarTimeByKey = new HashMap<String, String>();

    /**
     * One pressure reading copied from a Bp entry: three values, three health flags where 1
     * selects the highlight colour in headers, and the test time shown under the header.
     */
    private class PressureValue {
        public int sys;
        public int dia;
        public int pul;
        public int sysHealth;
        public int diaHealth;
        public int pulHealth;
        public String testTime;
    }

}

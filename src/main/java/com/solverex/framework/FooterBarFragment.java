/*
 * Drives the app's five-tab bottom bar: each tab view routes its click through checkFragment,
 * which logs a Umeng event, applies login and follow checks for the gated tabs, swaps in the
 * matching fragment, then repaints the highlight and stores the chosen tab id on the host
 * activity. The selected tab is kept as a layout view id in currentIndex; the first highlight
 * comes from initView and later ones from setCurrentIndex. On start-up the tab comes from the
 * "mainTagId" argument and then from the host activity's saved footer index. A dot view follows
 * cached comment and fan counts, refreshed on resume and on a "TOPIC_NEW_MSG" EventBus string.
 */
package com.solverex.framework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.healthy.TabHealthyFragment;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.main.TabHomeFragment;
import com.solverex.activity.main.TabMainFragment;
import com.solverex.activity.my.TabMyFragment;
import com.solverex.activity.runchart.TabRunChartFragment;
import com.solverex.cache.FollowCache;
import com.solverex.util.UmengUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * <br/>description 底部菜单栏
 */
public class FooterBarFragment extends AngBaseFragment implements View.OnClickListener {

    /**
     * Holds the selected tab as a view id such as R.id.tab_main, not a position; it is 0 until
     * initView sets it, and it changes only when a tab fragment is actually shown.
     */
    private int currentIndex = 0;
    /**
     * Time in ms and count of repeat taps on the already selected main tab, used by checkFragment
     * to spot two taps within one second.
     */
    private long recommend_start_time = 0;
    private int recommend_click_count = 0;

    //main
    private View footerMainView;
    private ImageView footerMainImageView;
    private TextView footerMainTextView;

    //runChart
    private View footerRunChartView;
    private ImageView footerRunCharImageView;
    private TextView footerRunChartTextView;

    //market
    private View footerMarketView;
    private ImageView footerMarkeImageView;
    private TextView footerMarketTextView;

    //healthy
    private View footerHealthyCircleView;
    private ImageView footerHealthyCircleImageView;
    private TextView footerHealthyCircleTextView;

    //my
    private View footerMyView;
    private ImageView footerMyImageView;
    private TextView footerMyTextView;
    private ImageView mDot;
    /**
     * Created on first need and then reused, so repeated taps on the trend tab never stack
     * dialogs.
     */
    private CommonTextDialog mDialog;
    /**
     * Set once by getNotReadCountTask and never cleared in this class.
     */
    public boolean isGetNotReadCount = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for EventBus delivery to onEventReceive; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUnNeedCommonTitleBar();
        return inflater.inflate(R.layout.viewpage_foot_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first here, since checkFragment and setCurrentIndex write to the views
        // it looks up.
        initView();
        setFragmentClickable(false);
        // A nonzero "mainTagId" argument is treated as a tab view id and selected directly; 0 or
        // missing arguments leave the main tab selected.
        if (getArguments() != null && getArguments().getInt("mainTagId", 0) != 0) {
            checkFragment(getArguments().getInt("mainTagId", 0));
        }
        // Restores the tab the host activity last recorded; the host must be a UiLogicActivity or
        // the cast throws. Each branch goes through performClick, so the same checks in
        // checkFragment apply, while the main tab or an unknown id needs no action.
        switch (((UiLogicActivity) getActivity()).getFooterIndex()) {
            case R.id.tab_run_chart:
                showRunChart();
                break;
            case R.id.tab_market:
                showMarket();
                break;
            case R.id.tab_healthy_circle:
                showHealthy();
                break;
            case R.id.tab_my:
                showMy();
                break;
            default:
                break;
        }
    }


    private void initView() {
        footerMainView = findViewById(R.id.tab_main);
        footerRunChartView = findViewById(R.id.tab_run_chart);
        footerMarketView = findViewById(R.id.tab_market);
        footerHealthyCircleView = findViewById(R.id.tab_healthy_circle);
        footerMyView = findViewById(R.id.tab_my);

        footerMainImageView = (ImageView) findViewById(R.id.ang_main_ic);
        footerRunCharImageView = (ImageView) findViewById(R.id.ang_run_ic);
        footerMarkeImageView = (ImageView) findViewById(R.id.ang_marke_ic);
        footerHealthyCircleImageView = (ImageView) findViewById(R.id.ang_healthycircle_ic);
        footerMyImageView = (ImageView) findViewById(R.id.ang_my_ic);

        footerMainTextView = (TextView) findViewById(R.id.ang_main_text);
        footerRunChartTextView = (TextView) findViewById(R.id.ang_run_text);
        footerMarketTextView = (TextView) findViewById(R.id.ang_market_text);
        footerHealthyCircleTextView = (TextView) findViewById(R.id.ang_healthycircle_text);
        footerMyTextView = (TextView) findViewById(R.id.ang_my_text);

        footerMainView.setOnClickListener(this);
        footerRunChartView.setOnClickListener(this);
        footerMarketView.setOnClickListener(this);
        footerHealthyCircleView.setOnClickListener(this);
        footerMyView.setOnClickListener(this);

        // Highlights the main tab and sets currentIndex to its id, so a first tap on main counts
        // as a repeat tap rather than reloading TabMainFragment.
        setCurrentIndex(R.id.tab_main);

        mDot = (ImageView) findViewById(R.id.new_msg_dot);

    }

    /**
     * Simulates a tap so selection goes through onClick and checkFragment instead of swapping
     * fragments directly.
     */
    public void showRunChart() {
        footerRunChartView.performClick();
    }

    public void showMarket() {
        footerMarketView.performClick();
    }

    public void showMy() {
        footerMyView.performClick();
    }

    public void showHealthy() {
        footerHealthyCircleView.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the dot from the cache, so counts changed while paused show once
        // the bar is visible again.
        getNotReadCountTask();
        checkNewMsgDot();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        checkFragment(view.getId());
    }

    /**
     * Handles a tab id: a tab that is already selected is ignored except main, login-gated tabs
     * open RegisterActivity for guests, and the highlight always ends on currentIndex, which stays
     * the old tab when a gate blocks the switch.
     */
    public void checkFragment(int viewId){
        switch (viewId) {
            case R.id.tab_main://推荐
                UmengUtils.onEvent("tab_001_click");
                if (currentIndex != R.id.tab_main) {
                    // Resets the repeat-tap counter when arriving from another tab, so earlier
                    // taps do not count.
                    recommend_click_count = 0;
                    currentIndex = R.id.tab_main;
                    startMenuFragment(TabMainFragment.class, null);
                } else {
                    // Repeat taps on main: a tap more than 1000 ms after the recorded time drops
                    // the old count. Example: a tap at 0 gives count 1 with start 0, and a tap at
                    // 600 ms makes count 2 within the second, so the count returns to 0; a tap at
                    // 1500 ms instead resets, counts 1 and moves the start time to 1500.
                    if (System.currentTimeMillis() - recommend_start_time > 1 * 1000 && recommend_click_count > 0) {
                        recommend_click_count = 0;
                    }
                    recommend_click_count++;
                    if (recommend_click_count == 2 && (System.currentTimeMillis() - recommend_start_time < 1 * 1000)) {//短时间内连点两次
                        recommend_click_count = 0;
                    } else {
                        recommend_start_time = System.currentTimeMillis();
                    }
                }
                break;
            case R.id.tab_run_chart://走势
                UmengUtils.onEvent("tab_002_click");
                if (currentIndex != R.id.tab_run_chart) {
                    // The trend tab needs both a login and a non-empty care id (TextUtils.isEmpty
                    // treats null and "" alike); without the care id, a prompt offers to open
                    // AddFollowActivity and currentIndex is left unchanged.
                    if (AccountSession.getInstance().isLoggedIn()) {
                        if (TextUtils.isEmpty(AccountSession.getInstance().getCareId())) {
                            if (mDialog == null) {
                                mDialog = CommonDialogUtils.showCommonDialogText
                                        (mActivity, "", getString(R.string.not_add_follow2), new View
                                                .OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(mActivity, AddFollowActivity.class));
                                                mDialog.dismiss();

                                            }

                                        });
                            }

                            // Guards against showing the reused dialog twice when the tab is
                            // tapped while it is already open.
                            if (!mDialog.isShowing()) {
                                mDialog.show();
                            }
                        } else {
                            startMenuFragment(TabRunChartFragment.class, null);
                            currentIndex = R.id.tab_run_chart;
                        }

                    } else {
                        startActivity(new Intent(mActivity, RegisterActivity.class));
                    }
                }
                break;
            case R.id.tab_market://集市
                UmengUtils.onEvent("tab_003_click");
                if (currentIndex != R.id.tab_market) {
                    startMenuFragment(TabHomeFragment.class, null);
                    currentIndex = R.id.tab_market;
                }
                break;
            case R.id.tab_healthy_circle:
                UmengUtils.onEvent("tab_004_click");
                // The health tab needs a login; on success it also calls getNotReadCountTask
                // before the fragment is shown.
                if (currentIndex != R.id.tab_healthy_circle) {
                    if (AccountSession.getInstance().isLoggedIn()) {
                        currentIndex = R.id.tab_healthy_circle;
                        getNotReadCountTask();
                        startMenuFragment(TabHealthyFragment.class, null);
                    } else {
                        startActivity(new Intent(mActivity, RegisterActivity.class));
                    }
                }
                break;
            case R.id.tab_my://我的
                UmengUtils.onEvent("tab_005_click");
                if (currentIndex != R.id.tab_my) {
                    if (AccountSession.getInstance().isLoggedIn()) {
                        startMenuFragment(TabMyFragment.class, null);
                        currentIndex = R.id.tab_my;
                    } else {
                        startActivity(new Intent(mActivity, RegisterActivity.class));
                    }
                }
                break;
        }
        // Runs on every path, so a blocked switch repaints the previous tab and the host
        // activity's footer index matches what is shown; onActivityCreated reads that index back.
        setCurrentIndex(currentIndex);
        // getActivity is null when the fragment is detached, and then the save is skipped.
        if (getActivity() != null) {
            ((UiLogicActivity) getActivity()).setFooterIndex(currentIndex);
        }
    }

    /**
     * Resets all five tabs to their normal icon and grey text, then highlights only the one
     * matching the id; an id that matches no tab, such as 0, leaves every tab unhighlighted.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        footerMainImageView.setImageResource(R.drawable.comm_tab_btn_main_normal);
        footerMainTextView.setTextColor(getColor(R.color.common_535963));
        footerRunCharImageView.setImageResource(R.drawable.comm_tab_btn_runchart_normal);
        footerRunChartTextView.setTextColor(getColor(R.color.common_535963));
        footerMarkeImageView.setImageResource(R.drawable.comm_tab_btn_market_normal);
        footerMarketTextView.setTextColor(getColor(R.color.common_535963));
        footerHealthyCircleImageView.setImageResource(R.drawable.comm_tab_btn_healthy_normal);
        footerHealthyCircleTextView.setTextColor(getColor(R.color.common_535963));
        footerMyImageView.setImageResource(R.drawable.comm_tab_btn_my_normal);
        footerMyTextView.setTextColor(getColor(R.color.common_535963));

        switch (currentIndex) {
            case R.id.tab_main:
                footerMainImageView.setImageResource(R.drawable.comm_tab_btn_main_pressed);
                footerMainTextView.setTextColor(getColor(R.color.text_color));
                break;
            case R.id.tab_run_chart:
                footerRunCharImageView.setImageResource(R.drawable.comm_tab_btn_runchart_pressed);
                footerRunChartTextView.setTextColor(getColor(R.color.text_color));
                break;
            case R.id.tab_market:
                footerMarkeImageView.setImageResource(R.drawable.comm_tab_btn_market_pressed);
                footerMarketTextView.setTextColor(getColor(R.color.text_color));
                break;
            case R.id.tab_healthy_circle:
                footerHealthyCircleImageView.setImageResource(R.drawable.comm_tab_btn_healthy_pressed);
                footerHealthyCircleTextView.setTextColor(getColor(R.color.text_color));
                break;
            case R.id.tab_my:
                footerMyImageView.setImageResource(R.drawable.comm_tab_btn_my_pressed);
                footerMyTextView.setTextColor(getColor(R.color.text_color));
                break;
            default:
                break;
        }
    }


    /**
     * Only flips the flag from false to true; later calls have no effect.
     */
    public void getNotReadCountTask() {
        if (!isGetNotReadCount) {
            isGetNotReadCount = true;
        }
    }

    public void setRemindTabText() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消订阅
        EventBus.getDefault().unregister(this);

        // Any exception from dismissing the dialog at teardown is printed rather than rethrown, so
        // onDestroy still completes.
        if(mDialog!=null && mDialog.isShowing()){
            try{
                mDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives String events posted on the default EventBus; only the exact "TOPIC_NEW_MSG" string
     * refreshes the dot, and all other strings are ignored.
     */
    @Subscriber
    public void onEventReceive(String receiver){
        if("TOPIC_NEW_MSG".equals(receiver)){
            checkNewMsgDot();
        }

    }


    /**
     * Shows the dot when either cached count is above zero; for example 0 comments and 3 new fans
     * show it, while both 0 or negative hide it with GONE, so it takes no layout space.
     */
    private void checkNewMsgDot(){

        int newCommentCount = FollowCache.getInstance().getNewCommentCount();
        int newFansCount = FollowCache.getInstance().getNewFansCount();
        if(newCommentCount<=0 && newFansCount<=0 ){
            mDot.setVisibility(View.GONE);
        }else{
            mDot.setVisibility(View.VISIBLE);
        }

    }

}

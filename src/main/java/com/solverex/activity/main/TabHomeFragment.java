/*
 * Builds the shop home screen from server data and keeps it live. initView looks up every view
 * once; getHomePage then fills the banner, shortcut cells, news flipper, three tiles with a sale
 * countdown, weekly picks, two health entries and theme tiles, and resets a paged product feed.
 * Replies reach onTaskResult under the keys passed to requestAsync, so each request and its branch
 * must share a key. The feed grows a page at a time when the scroll view hits bottom while the
 * loading footer shows; mPageIndex and the three footers carry that state. Lifecycle methods pause
 * animation, refresh the cart badge and cancel the countdown.
 */
package com.solverex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.qrscan.CaptureActivityPortrait;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskFragment;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.HomeBean;
import com.solverex.task.bean.HomeBean.Banner;
import com.solverex.task.bean.HomeBean.Data;
import com.solverex.task.bean.HomeBean.Highblood;
import com.solverex.task.bean.HomeBean.Hyperglycemia;
import com.solverex.task.bean.HomeBean.News;
import com.solverex.task.bean.HomeBean.ShortCut;
import com.solverex.task.bean.HomeBean.Specail;
import com.solverex.task.bean.HomeBean.Themes;
import com.solverex.task.bean.HomeBean.WeekChoice;
import com.solverex.task.bean.HomeMoreThingBean;
import com.solverex.task.bean.HomeMoreThingBean.Product;
import com.solverex.task.bean.ShopCartCountBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.WeightGridLayout;
import com.solverex.widget.autoslideviewpager.BaseSliderView;
import com.solverex.widget.autoslideviewpager.BaseSliderView.OnSliderClickListener;
import com.solverex.widget.autoslideviewpager.InfiniteIndicatorLayout;
import com.solverex.widget.autoslideviewpager.InfiniteIndicatorLayout.IndicatorPosition;
import com.solverex.widget.autoslideviewpager.PageInfo;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.refreshableview.BorderScrollView;
import com.solverex.widget.refreshableview.HomeCusRefreshableView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 首页Fragment
 */

public class TabHomeFragment extends BaseTaskFragment implements OnClickListener, OnSliderClickListener {

    /**
     * Applied to the title bar each time the scroll view reports its bottom; nothing shown in this
     * class sets it back.
     */
    private static final int TITLE_BG_COLOR = R.color.common_title_bar_bg_color;
    /**
     * Sent as pagesize for the product feed; a reply with fewer products than this marks the feed
     * as fully loaded and stops further page requests.
     */
    private static final int PAGE_SIZE = 8;//一页8 条
    /**
     * First feed page number; mPageIndex returns to it each time the home data loads successfully.
     */
    private static final int ORIGIN_PAGE_INDEX = 1;
    //view
    View mTitle;
    ImageView mBtn;
    HomeCusRefreshableView mRefreshableView;
    BorderScrollView mScrollView;
    InfiniteIndicatorLayout mBanner;//自定义banner
    ViewFlipper mFlipperTxt;//快讯viewflipper
    View mMod1Parent1;//活动区1 父容器
    ImageView mMod1Img1;//活动区1 图片
    TextView mMod1TxtTitle1;//活动区1 标题
    TextView mMod1TxtContent1;//活动区1 副标题
    View mMod1Parent2;//活动区1 父容器
    ImageView mMod1Img2;//活动区1 图片
    TextView mMod1TxtTitle2;//活动区1 标题
    TextView mMod1TxtContent2;//活动区1 副标题
    View mMod1Parent3;//活动区1 父容器
    ImageView mMod1Img3;//活动区1 图片
    TextView mMod1TxtTitle3;//活动区1 标题
    TextView mMod1TxtContent3;//活动区1 副标题
    TextView mCountDownTxtHour;//限时抢购 倒计时 "时"
    TextView mCountDownTxtMinute;//限时抢购 倒计时 "分"
    TextView mCountDownTxtSecond;//限时抢购 倒计时 "秒"
    LinearLayout mWeeklyGoodsView;//每周精选
    //热门功能
    ImageView miv_highblood;//高血压
    ImageView miv_hyperglycemia;//高血糖
    TextView mtv_highblood_title;//高血压标题
    TextView mtv_highblood_title2;//高血压副标题
    TextView mtv_hyperglycemia_title;//高血糖标题
    TextView mtv_hyperglycemia_title2;//高血糖副标题
    WeightGridLayout mThemeGrid;//主题促销
    View mMoreLoadingView;//更多商品 正在加载 view
    View mMoreLoadedView;//更多商品 加载完毕 view
    View mMoreLoadFailedView;//更多商品 加载失败 view
    WeightGridLayout mMoreThingGrid;//更多商品 grid
    TextView mTxtScanLoaded;//扫货loading  内容
    private TextView mMsgDot;//购物车数目 小圆点
    /**
     * Filled once in initView with the shortcut cells in row-major order; its size is the number
     * of shortcuts the home response must supply before any cell is filled.
     */
    ArrayList<View> mGridElem1 = new ArrayList<View>();//活动区1 h5跳转入口 item集合
    /**
     * Only one countdown runs at a time: each home response cancels the previous timer before
     * possibly starting a new one, and onDestroy cancels it as well.
     */
    CountDownTimer mCountDownTimer;//限时抢购 倒计时
    /**
     * Built lazily on the first scan tap by a user without a care id, then reused for later taps.
     */
    private CommonTextDialog mDialog;//未添加关注 对话框

    /**
     * Request code for the scanner screen, matched in onActivityResult.
     */
    private static final int BACK_FROM_SCAN_QR = 12;
    /**
     * Next feed page to request; it is incremented only after a successful non-empty page, so a
     * failed request is retried later with the same index.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;//初始化页数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up afterwards in initView, once the activity
        // is created.
        return inflater.inflate(R.layout.tab_home_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before getHomePage, because the result handler writes into the views
        // that initView assigns.
        initView();
        getHomePage();
    }

    /**
     * 发出首页请求
     */
    private void getHomePage() {
        // The key 1061 routes the reply to the home branch of onTaskResult; the remaining
        // arguments pass straight through to the base class's requestAsync.
        requestAsync(1061, "ShopV2/Home", "GET", HomeBean.class, true);
    }

    /**
     * 购物车
     */
    private void requestShopCart() {
        // The cart count is requested only for a logged-in user; otherwise the badge keeps
        // whatever state it already had.
        if (AccountSession.getInstance().isLoggedIn()) {
            // Answered under key 1094 in onTaskResult, which sets or hides the badge.
            requestAsync(1094, "ShoppingCart/Count", ShopCartCountBean.class);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Every view field used elsewhere in this class is assigned in this method, so it must
        // complete before any response or lifecycle callback touches those fields.
        mRefreshableView = (HomeCusRefreshableView) findViewById(R.id.refreshableview);
        mTitle = findViewById(R.id.title);
        mBtn = (ImageView) findViewById(R.id.to_top_btn);
        //返回顶部按钮点击
        mBtn.setOnClickListener(this);
        mBanner = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);
        mFlipperTxt = (ViewFlipper) findViewById(R.id.flip_txt);
        findViewById(R.id.rl_message).setOnClickListener(this);
        findViewById(R.id.rl_scan).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);

        //上拉下拉刷新监听
        mRefreshableView.setRefreshListener(new HomeCusRefreshableView.RefreshListener() {
            @Override
            public void onRefresh(HomeCusRefreshableView view) {
                mRefreshableView.showRefresh();
                mRefreshableView.setForbidScroll(true);
                getHomePage();
            }

            @Override
            public void onfinish() {
                mRefreshableView.setForbidScroll(false);
            }

            @Override
            public void onReturnInitState() {
                // Returning to the initial pull state makes the title bar visible again.
                mTitle.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPulling() {

            }
        });

        mScrollView = (BorderScrollView) findViewById(R.id.scrollview);
        // The border listener toggles the back-to-top button and drives feed paging from the
        // scroll position.
        mScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
            @Override
            public void onTop() {
                mBtn.setVisibility(View.GONE);
            }

            @Override
            public void onBottom() {
                // Reaching the bottom requests the next feed page only while the loading footer is
                // visible; with the loaded or failed footer showing, stopLoadMore ends the scroll
                // view's load state without any request. Example: after two full pages of 8,
                // mPageIndex is 3, so pageindex=3 is sent.
                mBtn.setVisibility(View.VISIBLE);
                mTitle.setBackgroundColor(getResources().getColor(TITLE_BG_COLOR));
                //到最底部 正在加载状态时请求更多数据
                if (mMoreLoadingView.getVisibility() == View.VISIBLE) {
                    //请求更多商品数据
                    requestAsync(1062, "ShopV2/More", HomeMoreThingBean.class,
                            "pagesize", String.valueOf(PAGE_SIZE), "pageindex", String.valueOf(mPageIndex));
                } else {
                    mScrollView.stopLoadMore();
                }
            }

            @Override
            public void onScrollOverScreenHeight() {
                //返回顶部按钮显示
                mBtn.setVisibility(View.VISIBLE);

            }

            @Override
            public void onScrollInScreenHeight() {
                //按钮隐藏 与上面同步
                mBtn.setVisibility(View.GONE);
                //商品feed流部分 加载失败时 恢复为正在加载
                if (mMoreLoadFailedView.getVisibility() == View.VISIBLE) {
                    // Scrolling back within the first screen turns a failed footer back into the
                    // loading footer, so the next bottom reach retries the same page.
                    mMoreLoadFailedView.setVisibility(View.GONE);
                    mMoreLoadedView.setVisibility(View.GONE);
                    mMoreLoadingView.setVisibility(View.VISIBLE);
                }
            }
        });

        //活动区1 h5跳转入口 ImageView+TextView
        LinearLayout home_grid1 = (LinearLayout) findViewById(R.id.grid1);
        // Walks two levels of the grid layout, rows and then cells; for example two rows of four
        // give eight entries, indices 0 to 3 for the first row and 4 to 7 for the second, matched
        // by index to the shortcut list.
        int rowCount = home_grid1.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout hllItem = (LinearLayout) home_grid1.getChildAt(i);
            int columnCount = hllItem.getChildCount();
            for (int j = 0; j < columnCount; j++) {
                View grid_item = hllItem.getChildAt(j);
                mGridElem1.add(grid_item);
            }
        }

        //活动区1 - 活动区
        mMod1Parent1 = findViewById(R.id.home_market_parent1);
        mMod1Img1 = (ImageView) findViewById(R.id.need_img1);
        mMod1TxtTitle1 = (TextView) findViewById(R.id.txt_title1);
        mMod1TxtContent1 = (TextView) findViewById(R.id.txt_content1);
        // All three tiles share this fragment's onClick, which passes each tile's current title
        // text to the screen it opens.
        mMod1Parent1.setOnClickListener(this);

        //活动区1 - 猜你喜欢
        mMod1Parent2 = findViewById(R.id.home_market_parent2);
        mMod1Img2 = (ImageView) findViewById(R.id.need_img2);
        mMod1TxtTitle2 = (TextView) findViewById(R.id.txt_title2);
        mMod1TxtContent2 = (TextView) findViewById(R.id.txt_content2);
        mMod1Parent2.setOnClickListener(this);

        //活动区1 - 新品
        mMod1Parent3 = findViewById(R.id.home_market_parent3);
        mMod1Img3 = (ImageView) findViewById(R.id.need_img3);
        mMod1TxtTitle3 = (TextView) findViewById(R.id.txt_title3);
        mMod1TxtContent3 = (TextView) findViewById(R.id.txt_content3);
        mMod1Parent3.setOnClickListener(this);

        //限时抢购倒计时
        mCountDownTxtHour = (TextView) findViewById(R.id.countdown_hour);
        mCountDownTxtMinute = (TextView) findViewById(R.id.countdown_minute);
        mCountDownTxtSecond = (TextView) findViewById(R.id.countdown_second);

        //每周精选-更多
        findViewById(R.id.flexible_view1_more).setOnClickListener(this);
        //每周精选
        mWeeklyGoodsView = (LinearLayout) findViewById(R.id.weekly_goods);
        //热门功能
        miv_highblood = (ImageView) findViewById(R.id.iv_highblood);
        miv_hyperglycemia = (ImageView) findViewById(R.id.iv_hyperglycemia);
        mtv_highblood_title = (TextView) findViewById(R.id.tv_highblood_title);
        mtv_highblood_title2 = (TextView) findViewById(R.id.tv_highblood_title2);
        mtv_hyperglycemia_title = (TextView) findViewById(R.id.tv_hyperglycemia_title);
        mtv_hyperglycemia_title2 = (TextView) findViewById(R.id.tv_hyperglycemia_title2);
        mThemeGrid = (WeightGridLayout) findViewById(R.id.theme_grid);

        // Each feed state change in this class shows one of these three footers and hides the
        // other two; which one is visible decides whether reaching the bottom loads another page.
        mMoreLoadingView = findViewById(R.id.more_thing_loading);
        mMoreLoadedView = findViewById(R.id.more_thing_loaded);
        mMoreLoadFailedView = findViewById(R.id.more_thing_load_failed);

        mMoreThingGrid = (WeightGridLayout) findViewById(R.id.more_thing_grid);
        mTxtScanLoaded = (TextView) findViewById(R.id.tv_drag);
        mMsgDot = (TextView) findViewById(R.id.iv_message_dot);

    }

    @Override
    protected boolean isHasFootMenuFragment() {//需要自定制tab底部
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto scroll and flipping started here are stopped again in onPause; the cart badge is
        // refreshed on every resume.
        mBanner.startAutoScroll();
        mFlipperTxt.startFlipping();
        requestShopCart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner scrolling and news flipping stop while the fragment is paused and resume in
        // onResume.
        mBanner.stopAutoScroll();
        mFlipperTxt.stopFlipping();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from requesting the home page after the
        // fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mDialog != null && mDialog.isShowing()) {
            try {
                // Any exception from dismissing during teardown is caught and only printed, so
                // onDestroy still completes.
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered with this listener by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_search://搜索
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.flexible_view1_more://每周精选更多
                startActivity(new Intent(mContext, WeekChoiceActivity.class));
                break;
            case R.id.home_market_parent1://活动区1 - 活动区
                Intent intent11 = new Intent(mContext, TodayBuyingActivity.class);
                // The tile title is read from its TextView at tap time, so it carries whatever the
                // last home response set.
                intent11.putExtra("title", mMod1TxtTitle1.getText().toString());
                startActivity(intent11);
                break;
            case R.id.home_market_parent2://活动区1 - 猜你喜欢
                Intent intent12 = new Intent(mContext, MayLikeActivity.class);
                intent12.putExtra("title", mMod1TxtTitle2.getText().toString());
                startActivity(intent12);
                break;
            case R.id.home_market_parent3://活动区1 - 新品
                Intent intent13 = new Intent(mContext, NewPublishGoodsActivity.class);
                intent13.putExtra("title", mMod1TxtTitle3.getText().toString());
                startActivity(intent13);
                break;
            case R.id.rl_message://购物车
                startActivity(new Intent(mContext, ShopCartActivity.class), true);
                break;
            case R.id.rl_scan://精准扫货
                // The event is logged before the login check, so every tap on the scan entry is
                // counted.
                UmengUtils.onEvent("market_003_click");
                if (AccountSession.getInstance().isLoggedIn()) {
                    // Without a care id the scanner is not opened and the dialog is shown instead.
                    boolean noCareAdded = TextUtils.isEmpty(AccountSession.getInstance().getCareId());
                    if (noCareAdded) {//未添加关注
                        if (mDialog == null) {
                            mDialog = CommonDialogUtils.showCommonDialogText(mActivity,
                                    "", getString(R.string.not_add_follow2), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The dialog's button opens the follow screen and
                                            // dismisses the same reused dialog.
                                            startActivity(new Intent(mActivity, AddFollowActivity.class));
                                            mDialog.dismiss();
                                        }
                                    });
                        }
                        // The isShowing guard keeps a repeated tap from calling show on a dialog
                        // that is already up.
                        if (!mDialog.isShowing()) {
                            mDialog.show();
                        }
                        // Returning here skips the scanner launch below for a user without a care
                        // id.
                        return;
                    }
                    // The scanned content comes back through onActivityResult under
                    // BACK_FROM_SCAN_QR.
                    startActivityForResult(new Intent(mActivity, CaptureActivityPortrait.class), BACK_FROM_SCAN_QR, true);
                } else {//未登录
                    // Users who are not logged in go to registration instead of the scanner.
                    startActivity(new Intent(mActivity, RegisterActivity.class));
                }
                break;
            case R.id.to_top_btn://返回顶部
                mScrollView.smoothScrollTo(0, 0);
                break;

        }

    }

    @Override
    public void onTaskResult(int key, Object param, BaseBean result) {
        // Each response is dispatched by the key given to requestAsync: 1061 for the home page,
        // 1062 for a feed page and 1094 for the cart count.
        super.onTaskResult(key, param, result);
        switch (key) {
            case 1061://首页
                // The refresh indicator is finished before the status check, so a failed reload
                // still ends the pull-to-refresh.
                mRefreshableView.finishRefresh();
                if (result.isStatusSuccess()) {
                    HomeBean bean = (HomeBean) result;
                    Data data = bean.getData();
                    // Shortcut cells are filled only when the server sends at least as many
                    // shortcuts as there are cells; extras are ignored. Example: 8 cells and 10
                    // shortcuts fill cells 0 to 7 from shortcuts 0 to 7, while 6 shortcuts leave
                    // every cell with its previous content and listener.
                    int fixedCount = mGridElem1.size();
                    int actualCount = data.getShortcut().size();//获取设置个数
                    //首页需要的数据
                    setBannerData(data.getBanner());//设置banner
                    if (actualCount >= fixedCount) {//若服务器返回数据>= 默认设置的数量 才可以设置数据
                        for (int i = 0; i < fixedCount; i++) {
                            View item = mGridElem1.get(i);
                            ImageView icon = (ImageView) item.findViewById(R.id.iv_market_type);
                            TextView txt = (TextView) item.findViewById(R.id.tv_market_type);
                            // The shortcut is captured as final so each cell's click listener
                            // keeps its own item; a new listener replaces the old one on every
                            // successful reload.
                            final ShortCut shortCut = (ShortCut) data.getShortcut().get(i);
                            txt.setText(shortCut.getTitle());//设置标题
                            //加载图标
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(shortCut.getImage(), icon,
                                    R.drawable.comme_picture_loading, true);
                            //活动区1 h5跳转入口点击
                            item.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    // The shortcut type picks the target: 0 and 1 open the market
                                    // tab screen with type and title, 2 opens the web screen with
                                    // content as the URL, 3 and 4 open their screens with the
                                    // title, 5 and 6 open the product screen with a fixed string
                                    // title and the content; any other type does nothing.
                                    switch (shortCut.getType()) {
                                        case 0://跳转到市场 需要带参数
                                        case 1://跳转到市场 需要带参数
                                            intent = new Intent(mContext, LeftTabActivity.class);
                                            intent.putExtra("type", shortCut.getType());
                                            intent.putExtra("title", shortCut.getTitle());
                                            startActivity(intent);
                                            if (shortCut.getType() == 0) {
                                            }
                                            break;
                                        case 2:
                                            intent = new Intent(mContext, HtmlActivity.class);
                                            intent.putExtra("WEBVIEW_URL", shortCut.getContent());
                                            startActivity(intent);
                                            break;
                                        case 3:
                                            intent = new Intent(mContext, SmartDeviceActivity.class);
                                            intent.putExtra("title", shortCut.getTitle());
                                            startActivity(intent);
                                            break;
                                        case 4://全部分类
                                            intent = new Intent(mContext, AllClassifyActivity.class);
                                            intent.putExtra("title", shortCut.getTitle());
                                            startActivity(intent);
                                            break;
                                        case 5://高血压
                                            intent = new Intent(mContext, HighBloodProductActivity.class);
                                            intent.putExtra("title", getString(R.string.high_blood_pressure));
                                            intent.putExtra("content", shortCut.getContent());
                                            startActivity(intent);
                                            break;
                                        case 6://高血糖
                                            intent = new Intent(mContext, HighBloodProductActivity.class);
                                            intent.putExtra("title", getString(R.string.high_blood_sugar));
                                            intent.putExtra("content", shortCut.getContent());
                                            startActivity(intent);
                                            break;
                                    }
                                }

                            });
                        }//end for
                    }//end if  判断首页短接数目

                    //快讯
                    ArrayList<News> news = data.getNews();
                    // The flipper is cleared only when news arrives, so a null or empty list keeps
                    // the previous entries flipping.
                    if (news != null && news.size() > 0) {
                        mFlipperTxt.removeAllViews();
                        for (int i = 0; i < news.size(); i++) {
                            // Each news view is bound to its own item and opens that item's URL in
                            // the web screen.
                            final News newsItem = news.get(i);
                            View view = View.inflate(mContext, R.layout.home_flipper_txt, null);
                            TextView txt1 = (TextView) view.findViewById(R.id.txt1);
                            TextView txt2 = (TextView) view.findViewById(R.id.txt2);
                            txt1.setText(newsItem.getRecommend());
                            txt2.setText(newsItem.getTitle());
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, HtmlActivity.class);
                                    intent.putExtra("WEBVIEW_URL", newsItem.getUrl());
                                    startActivity(intent);
                                }
                            });
                            mFlipperTxt.addView(view);
                        }
                    }
                    //活动区
                    Specail specail = data.getSpecail();
                    // The three tiles are updated independently; a missing part leaves that tile,
                    // and for the sale tile the countdown, as it was.
                    if (specail != null) {
                        //活动区1 - 活动区
                        if (specail.getSale() != null) {
                            mMod1TxtTitle1.setText(specail.getSale().getTitle());
                            mMod1TxtContent1.setText(specail.getSale().getSubtitle());
                            // Image URLs go through appendToFileName with a size suffix, _200_200
                            // for the sale tile and _180_180 for the other two tiles.
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(specail.getSale().getImage(), "_200_200"),
                                    mMod1Img1, R.drawable.comme_picture_loading, true);
                            // The remaining-time field minus the server-time field is used
                            // directly as the CountDownTimer length in milliseconds. Example:
                            // 5,400,000 minus 1,800,000 gives 3,600,000, a one-hour timer ticking
                            // every 1000 ms.
                            long deltaTime = specail.getSale().getRemainingtime() - specail.getSale().getServertime();
                            LogUtils.logInfo("--ddds getRemainingtime =  " + deltaTime);
                            // The old timer is cancelled first, so a reload never leaves two
                            // timers writing the same three views.
                            if (mCountDownTimer != null) {
                                mCountDownTimer.cancel();
                            }

                            if (deltaTime > 0) {
                                mCountDownTimer = new CountDownTimer(deltaTime, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // The first three entries returned by formatDuration go to
                                        // the hour, minute and second views in that order.
                                        String[] times = StringUtils.formatDuration(millisUntilFinished);
                                        mCountDownTxtHour.setText(times[0]);
                                        mCountDownTxtMinute.setText(times[1]);
                                        mCountDownTxtSecond.setText(times[2]);
                                    }

                                    // When the sale countdown ends the home page is requested
                                    // again, and that response cancels this timer and builds a new
                                    // one from fresh data.
                                    @Override
                                    public void onFinish() {
                                        //请求首页
                                        getHomePage();
                                    }
                                };
                                mCountDownTimer.start();
                            } else {//倒计时小于等于0，直接显示为00:00:00
                                // No timer is started in this branch, so nothing triggers a reload
                                // for a sale whose time is already used up.
                                mCountDownTxtHour.setText("00");
                                mCountDownTxtMinute.setText("00");
                                mCountDownTxtSecond.setText("00");
                            }
                        }

                        //活动区1 - 猜你喜欢
                        if (specail.getMaylike() != null) {
                            mMod1TxtTitle2.setText(specail.getMaylike().getTitle());
                            mMod1TxtContent2.setText(specail.getMaylike().getSubtitle());
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(specail.getMaylike().getImage(), "_180_180"),
                                    mMod1Img2, R.drawable.comme_picture_loading, true);
                        }

                        //活动区1 - 新品
                        if (specail.getNewproduct() != null) {
                            mMod1TxtTitle3.setText(specail.getNewproduct().getTitle());
                            mMod1TxtContent3.setText(specail.getNewproduct().getSubtitle());
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(specail.getNewproduct().getImage(), "_180_180"),
                                    mMod1Img3, R.drawable.comme_picture_loading, true);
                        }
                    }
                    //每周精选
                    ArrayList<WeekChoice> weekchoice = data.getWeekchoice();
                    // Weekly picks are rebuilt only for a non-empty list; each item gets weight 1,
                    // so the container splits its space evenly among however many items arrive.
                    if (weekchoice != null && weekchoice.size() > 0) {
                        mWeeklyGoodsView.removeAllViews();
                        for (int i = 0; i < weekchoice.size(); i++) {
                            WeekChoice weekItem = weekchoice.get(i);
                            View view = View.inflate(mContext, R.layout.home_weekly_goods, null);
                            TextView name = (TextView) view.findViewById(R.id.home_weekly_name);
                            TextView price = (TextView) view.findViewById(R.id.home_weekly_price);
                            ImageView img = (ImageView) view.findViewById(R.id.home_weekly_img);
                            View v_line = view.findViewById(R.id.weekly_line_vertical);
                            name.setText(weekItem.getTitle());
                            StringBuffer price_str = new StringBuffer();
                            // Price is the currency-sign string followed by the value under
                            // pattern #0.00, so 12.5 shows as 12.50 and 0.5 as 0.50.
                            price_str.append(AngApplication.getContext().getString(R.string.order_price_sign))
                                    .append((new DecimalFormat("#0.00")).format(weekItem.getPrice()));
                            price.setText(price_str);
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(weekItem.getImage(), "_250_250"),
                                    img, R.drawable.comme_picture_loading, true);
                            // The product id is copied into a final local so the listener opens
                            // this item's detail page.
                            final int productId = weekItem.getProductid();
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                    intent.putExtra("PRODUCT_ID", productId);
                                    startActivity(intent);
                                }
                            });
                            // The last item hides its vertical divider, so no separator trails the
                            // row.
                            if (i == weekchoice.size() - 1) {
                                v_line.setVisibility(View.GONE);
                            }
                            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParam.weight = 1;
                            mWeeklyGoodsView.addView(view, layoutParam);
                        }
                    }
                    //热门功能 -高血压 高血糖
                    if (data.getHighblood() != null && data.getHyperglycemia() != null) {
                        final Highblood highblood = data.getHighblood();
                        final Hyperglycemia hyperglycemia = data.getHyperglycemia();
                        mtv_highblood_title.setText(highblood.getTitle());
                        mtv_highblood_title2.setText(highblood.getSubtitle());
                        mtv_hyperglycemia_title.setText(hyperglycemia.getTitle());
                        mtv_hyperglycemia_title2.setText(hyperglycemia.getSubtitle());
                        // Source type and content are captured when the response is handled, so
                        // later taps use this response's values.
                        final int srctype1 = highblood.getSrctype();
                        final int srctype2 = hyperglycemia.getSrctype();
                        final String content1 = highblood.getContent();
                        final String content2 = hyperglycemia.getContent();
                        //加载高血压图片
                        ImageLoaderUtils.displayImageCacheableWithPlaceholder(highblood.getImage(), miv_highblood,
                                R.drawable.banner_picture_loading, true);
                        //加载高血糖图片
                        ImageLoaderUtils.displayImageCacheableWithPlaceholder(hyperglycemia.getImage(), miv_hyperglycemia,
                                R.drawable.banner_picture_loading, true);
                        //高血压点击
                        miv_highblood.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Source type 1 opens the product list with the content as an
                                // extra; any other type treats the content as a web URL.
                                if (srctype1 == 1) {
                                    try {
                                        intent = new Intent(mContext, HighBloodProductActivity.class);
                                        intent.putExtra("title", getString(R.string.high_blood_pressure));
                                        intent.putExtra("content", content1);
                                        startActivity(intent);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    intent = new Intent(mContext, HtmlActivity.class);
                                    intent.putExtra("WEBVIEW_URL", content1);
                                    startActivity(intent);
                                }
                            }
                        });
                        //高血糖点击
                        miv_hyperglycemia.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Same rule as the first entry: type 1 goes to the product list
                                // with the blood-sugar title, any other type opens the content as
                                // a URL.
                                if (srctype2 == 1) {
                                    try {
                                        intent = new Intent(mContext, HighBloodProductActivity.class);
                                        intent.putExtra("title", getString(R.string.high_blood_sugar));
                                        intent.putExtra("content", content2);
                                        startActivity(intent);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    intent = new Intent(mContext, HtmlActivity.class);
                                    intent.putExtra("WEBVIEW_URL", content2);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    //主题促销
                    ArrayList<Themes> themes = data.getThemes();
                    // Theme tiles follow the same pattern: cleared and rebuilt only for a
                    // non-empty list, each tile opening its own URL.
                    if (themes != null && themes.size() > 0) {
                        mThemeGrid.removeAllViews();
                        for (int i = 0; i < themes.size(); i++) {
                            final Themes themeItem = themes.get(i);
                            View view = View.inflate(mContext, R.layout.home_theme_item, null);
                            TextView name = (TextView) view.findViewById(R.id.home_theme_name);
                            TextView content = (TextView) view.findViewById(R.id.home_theme_content);
                            ImageView img = (ImageView) view.findViewById(R.id.home_theme_img);
                            name.setText(themeItem.getTitle());
                            content.setText(themeItem.getSubtitle());
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(themeItem.getImage(), "_160_160"),
                                    img, R.drawable.comme_picture_loading, true);
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, HtmlActivity.class);
                                    intent.putExtra("WEBVIEW_URL", themeItem.getUrl());
                                    startActivity(intent);
                                }
                            });
                            mThemeGrid.addView(view);
                        }
                    }
                    //每次请求首页接口 更多商品先清空 然后页数重置
                    mMoreThingGrid.removeAllViews();
                    mMoreLoadedView.setVisibility(View.GONE);
                    mMoreLoadFailedView.setVisibility(View.GONE);
                    mMoreLoadingView.setVisibility(View.VISIBLE);
                    mScrollView.stopLoadMore();
                    mPageIndex = ORIGIN_PAGE_INDEX;
                    //设置扫货文字loading
                    mTxtScanLoaded.setText(R.string.scan_continue);
                } else {
                    // A failed home response only shows the server message; the feed and every
                    // other section keep their current content.
                    showToast(result.getMsg());
                }
                break;
            case 1062://更多
                // stopLoadMore runs before the status check, so the scroll view leaves its loading
                // state on success and failure alike.
                mScrollView.stopLoadMore();
                if (result.isStatusSuccess()) {
                    HomeMoreThingBean data = (HomeMoreThingBean) result;
                    ArrayList<Product> products = data.getData().getProducts();
                    if (products != null && products.size() > 0) {
                        for (int i = 0; i < products.size(); i++) {
                            Product productItem = products.get(i);
                            View view = View.inflate(mContext, R.layout.home_more_thing_goods, null);
                            TextView name = (TextView) view.findViewById(R.id.home_more_thing_name);
                            TextView price = (TextView) view.findViewById(R.id.home_more_thing_price);
                            ImageView img = (ImageView) view.findViewById(R.id.home_more_thing_img);
                            ImageView iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
                            View v_line = view.findViewById(R.id.more_thing_line_vertical);
                            // Products at odd positions in this reply, 1, 3, 5 and 7 on a full
                            // page, hide their vertical divider; the position restarts at 0 for
                            // each page.
                            if (i % 2 != 0) {
                                v_line.setVisibility(View.GONE);
                            }
                            name.setText(productItem.getProductname());
                            // The gift marker is shown only for products flagged as gifts and
                            // hidden for all others.
                            iv_gift.setVisibility(productItem.isGift() ? View.VISIBLE : View.GONE);
                            StringBuffer price_str = new StringBuffer();
                            price_str.append(AngApplication.getContext().getString(R.string.order_price_sign))
                                    .append((new DecimalFormat("#0.00")).format(productItem.getPrice()));
                            price.setText(price_str);
                            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(productItem.getImage(), "_400_400"),
                                    img, R.drawable.comme_picture_loading, true);
                            final int productId = productItem.getProductid();
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                    intent.putExtra("PRODUCT_ID", productId);
                                    startActivity(intent);
                                }
                            });
                            //添加到商品feed容器里面
                            mMoreThingGrid.addView(view);
                        }
                        // The page index advances once per non-empty page. Example: a reply of 8
                        // products moves from page 1 to 2 and keeps the loading footer; a reply of
                        // 5 is below PAGE_SIZE, so the loaded footer appears and no further page
                        // is requested.
                        mPageIndex++;
                        if (products.size() < PAGE_SIZE) {
                            mMoreLoadedView.setVisibility(View.VISIBLE);
                            mMoreLoadingView.setVisibility(View.GONE);
                            mMoreLoadFailedView.setVisibility(View.GONE);
                        }
                    } else {
                        // A null or empty product list also marks the feed as fully loaded,
                        // without changing the page index.
                        mMoreLoadedView.setVisibility(View.VISIBLE);
                        mMoreLoadingView.setVisibility(View.GONE);
                        mMoreLoadFailedView.setVisibility(View.GONE);
                    }
                    //设置最新扫货文字loading
                    String time = new SimpleDateFormat("HH:mm").format(new Date());
                    // The placeholder XXXX in the string resource is replaced by the current local
                    // time in HH:mm form, such as 14:05.
                    String txtScanLoading = AngApplication.getContext().getString(R.string.scan_continue_loaded).replace("XXXX", time);
                    mTxtScanLoaded.setText(txtScanLoading);
                } else {
                    showToast(result.getMsg());
                    // On failure the failed footer replaces the loading one, which blocks
                    // bottom-triggered requests until onScrollInScreenHeight restores the loading
                    // footer.
                    mMoreLoadFailedView.setVisibility(View.VISIBLE);
                    mMoreLoadingView.setVisibility(View.GONE);
                    mMoreLoadedView.setVisibility(View.GONE);
                }
                break;
            case 1094://购物车数目
                if (result.isStatusSuccess()) {
                    ShopCartCountBean bean = (ShopCartCountBean) result;
                    int count = bean.getData().getCount();
                    if (count > 0) {//购物车有东西
                        mMsgDot.setVisibility(View.VISIBLE);
                        // The badge text is capped: a count of 150 shows 99+, while 7 shows 7; a
                        // count of zero or less hides the badge, and a failed request leaves it
                        // unchanged.
                        mMsgDot.setText(count > 99 ? "99+" : String.valueOf(count));
                    } else {
                        mMsgDot.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


    /**
     * 首页Banner
     *
     * @param mBannerlist 服务器对应的数据
     */
    private void setBannerData(final ArrayList<Banner> mBannerlist) {
        // A null list leaves the banner untouched; otherwise the old sliders are removed before
        // new ones are added, so reloads do not stack duplicates.
        if (mBannerlist != null) {
            ArrayList<PageInfo> mImageIdList = new ArrayList<PageInfo>();
            //先清除，再添加
            mBanner.getRecycleAdapter().removeAllSliders();
            for (Banner bannerItem : mBannerlist) {
                // Each banner is wrapped in a PageInfo and read back with getT in the next loop,
                // so the slider order follows the server list.
                mImageIdList.add(new PageInfo(bannerItem));
            }
            // 添加banner
            for (PageInfo pageInfo : mImageIdList) {
                Banner banner = (Banner) pageInfo.getT();
                BaseSliderView sliderViewBase = new BaseSliderView(getActivity());
                // The size suffix _720_368 is appended to the image name and the image is
                // stretched to the slider with FIT_XY.
                sliderViewBase.setUrl(FileNameUtils.appendToFileName(banner.getImage(), "_720_368"), 0)//根据实际像素测量 得到的大小 720*368
                        .setScaleType(ScaleType.FIT_XY).setOnSliderClickListener(this).setShowTopFade(false);
                // The Banner object is stored in the slider's bundle under the key banner so
                // onSliderClick can read it back.
                sliderViewBase.getBundle().putSerializable("banner", banner);
                mBanner.addSlider(sliderViewBase);
            }
            mBanner.setIndicatorPosition(IndicatorPosition.Center_Bottom);
            // Auto scroll is restarted after the sliders are added, whether or not the fragment is
            // currently resumed.
            mBanner.startAutoScroll();
        }
    }

    //点击了banner
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Banner banner = (Banner) slider.getBundle().getSerializable("banner");
        if (banner != null) {
            // Type 1 treats the content as a product id; a non-numeric value throws
            // NumberFormatException, which is printed and nothing opens. Any other type opens the
            // content as a web URL.
            if (banner.getType() == 1) {
                try {
                    Intent intent_detail = new Intent(mContext, GoodsDetailActivity.class);
                    intent_detail.putExtra("PRODUCT_ID", Integer.parseInt(banner.getContent()));
                    startActivity(intent_detail);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent_url = new Intent(mContext, HtmlActivity.class);
                intent_url.putExtra("WEBVIEW_URL", banner.getContent());
                startActivity(intent_url);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BACK_FROM_SCAN_QR:
                // Only result code 1 is handled, and its content extra must parse as an integer
                // product id. Example: content 1234 opens that product's detail page, while text
                // that fails to parse leaves productId at -1 and nothing opens.
                if (resultCode == 1) {
                    String content = data.getStringExtra("content");
                    int productId = -1;
                    try {
                        productId = Integer.parseInt(content);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (productId != -1) {
                        Intent intentSkipToProduct = new Intent(mContext, GoodsDetailActivity.class);
                        intentSkipToProduct.putExtra("PRODUCT_ID", productId);
                        startActivity(intentSkipToProduct);
                    }
                }
                break;
        }
    }
}

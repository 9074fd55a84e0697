/*
 * Shows one product's detail page, using the product id and entrance flag from the launching
 * Intent. The page asks the server for the product detail on every resume and fills the banner,
 * name, prices, stock state, SKU label, gifts, comment preview and collection state from the
 * reply. Taps go through onClick, which either opens another screen or sends a further
 * requestAsync call. Each reply comes back through onTaskResult, keyed by the numeric id given to
 * requestAsync. The chosen SKU index and quantity are shared state: the params popup listener sets
 * them, and addToCart and buyNow read them. The product description web page loads lazily, only
 * when the container reports its second page is being watched.
 */
package com.solverex.activity.market.goodsDetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.im.MsgActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.BuyNowSureOrderActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailParamsPopupWindow.OnParamsSelectedListener;
import com.solverex.activity.market.goodsEvaluation.GoodsEvaluationActivity;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.onekeyshare.ShareHelper;
import com.solverex.task.bean.AddCartBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CollectionAddBean;
import com.solverex.task.bean.DeleteCollectionBean;
import com.solverex.task.bean.ProductDetailBean;
import com.solverex.task.bean.ProductDetailBean.Data;
import com.solverex.task.bean.ProductDetailBean.Gift;
import com.solverex.task.bean.ProductDetailBean.Sku;
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import android.webkit.JavascriptInterface;
import com.solverex.util.LogUtils;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.util.UmengUtils;
import com.solverex.util.im.IMHelper;
import com.solverex.widget.ObservableScrollView;
import com.solverex.widget.ObservableScrollView.ScrollViewListener;
import com.solverex.widget.ScrollViewContainer;
import com.solverex.widget.autoslideviewpager.BaseSliderView;
import com.solverex.widget.autoslideviewpager.BaseSliderView.OnSliderClickListener;
import com.solverex.widget.autoslideviewpager.InfiniteIndicatorLayout;
import com.solverex.widget.autoslideviewpager.InfiniteIndicatorLayout.IndicatorPosition;
import com.solverex.widget.autoslideviewpager.PageInfo;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own click handler for most buttons and popup items, and as the banner slide click
 * handler, so onClick and onSliderClick dispatch on the view id or the slide's bundle.
 */
public class GoodsDetailActivity extends BaseTaskActivity implements View.OnClickListener, ScrollViewListener, OnSliderClickListener {
    private InfiniteIndicatorLayout mBanner;
    private PopupWindow mPopWindow;
    private TextView mGoodsNameTv;
    private TextView mIntegrationCustomTv;
    private TextView mIntegrationPriceTv;
    private TextView mSpecialOfferTv;
    private TextView mOriginalPriceTv;
    private TextView mFreeShippingTv;
    private TextView mSkuSelectedTv;
    private TextView mIntegrationLevelTv;
    private View mIntegrationLine;

    // 评价：
    private TextView mNicknameTv;
    private TextView mCommentTv;
    private TextView mTimeTv;
    private TextView mBabyEvaluationTv;
    private TextView mUserLevelTv;
    private TextView mGoodsCountTv;
    private TextView mServiceTv;
    private TextView mPhoneTv;
    private TextView mCollectionTv;
    private TextView mShoppingCartTv;
    private TextView mAddShoppingTv;
    private TextView mBuyImmediatelyTv;
    private TextView mAttendImmediatelyTv;
    private TextView mArrivalNoticeTV; // 到货通知
    private ImageView mAvatarIv;

    /**
     * Holds one PageInfo per banner image URL. initBanner rebuilds it on every successful detail
     * reply, and onDestroy sets it to null.
     */
    private ArrayList<PageInfo> mViewInfos = new ArrayList<PageInfo>();
    private LinearLayout mIntegrationRuleLl;
    private LinearLayout mSpecialOfferLl;
    private LinearLayout mIntegrationPsLl;
    private LinearLayout mEvaluationLl;
    private LinearLayout mIntegrationPriceLl;

    private ObservableScrollView mTopSv;
    private WebView mDetailWv;

    /**
     * Holds the last successful detail reply, or null until the first one arrives. It is handed to
     * every GoodsDetailParamsPopupWindow so the popup can list SKUs.
     */
    private ProductDetailBean mDetail;
    /**
     * Holds the SKU list from the detail reply. When it has exactly one entry, onTaskResult fixes
     * mSkuIndex at 0 so add and buy can skip the popup.
     */
    private ArrayList<Sku> mSkus;
    private ArrayList<Gift> mCommonGift;

    /**
     * Decides whether the collection button sends the delete request (2051) or the add request
     * (2052). Each success reply flips it.
     */
    private boolean mIsCollection;
    private boolean mIsPrescription;  // 是否是处方药

    private ScrollViewContainer mGoodsContainer;

    private RelativeLayout mOffShelvesCoverRl;
    private RelativeLayout mOffShelvesRl;
    private TextView mOffShelvesTv;
    private TextView mReplenishTv;// 缺货时 -- -- 紧急补货
    private View     mEvaluationLine;
    private View     mEvaluationPadding;

    private TextView mEvaluationNullTv;
    private LinearLayout mGiftLl;
    private ListView     mGiftLv;
    private GoodsDetailGiftAdapter mGiftAdapter;

    /**
     * Holds the value of the PRODUCT_ID extra, or -1 when it is absent. It is sent with the
     * detail, cart, buy, collection and arrival-notice requests.
     */
    private int mProductId;
    /**
     * Holds the value of the ENTRANCE_TYPE extra, defaulting to 0. The value 1 shows the
     * integration price rows instead of the normal price row. It is also forwarded with detail,
     * cart and buy requests and to the order screen.
     */
    private int mEntrance;
    /**
     * The value -1 means no SKU is chosen yet, and setDetailView then shows the common gifts. It
     * becomes 0 when only one SKU exists, or becomes the popup's index through onParamsChange.
     */
    private int mSkuIndex      = -1;
    /**
     * Holds the quantity sent to the cart and buy requests. It starts at 1 and changes only
     * through the popup's onCountChange.
     */
    private int mSelectCounts = 1;
    /**
     * Holds the description page URL from the detail reply. While it is blank, the lazy load in
     * the container listener never fires.
     */
    private String mWebViewUrl = "";

    /**
     * These share fields are static, so every open detail page shares them and the page filled
     * most recently wins. The share menu item reads them, and they stay null until some detail
     * reply carrying images has arrived.
     */
    public static String shareName;
    public static String shareimageUrl;

    /**
     * Makes the description page load at most once per activity instance. Later resumes may change
     * mWebViewUrl, but the page is not loaded again.
     */
    private boolean mHasLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_fragment_layout);
        EventBus.getDefault().register(this);

        // Falls back to -1 when the caller put no product id. The request is still sent with that
        // value.
        mProductId = getIntent().getIntExtra("PRODUCT_ID", -1);
        mEntrance = getIntent().getIntExtra("ENTRANCE_TYPE", 0);
        initTitleBar();
        initView();
        // Must run after initView because it toggles views that initView looks up.
        showIntegrationView(mEntrance == 1);
        AngApplication.addToGoodsDetailActivityList(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first. Coming back from login, the
        // cart or another screen therefore refreshes the cart count, collection state and SKU
        // prices. The dialog shown here is dismissed in case 2024 of onTaskResult.
        showProgressDialog();
        requestAsync(2024, "ShopV2/ProductDetail", ProductDetailBean.class, "ProductId", ""
                + mProductId, "Entrance", "" + mEntrance);
    }

    private void initTitleBar() {
        setCommonTitleText(R.string.goods_detail);
        setOperatImageView(R.drawable.comm_titlebar_btn_more_selector, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleBar != null) {
                    // The popup menu is built later, in initView. Since this runs only on a tap
                    // after onCreate has finished, mPopWindow is already set.
                    mPopWindow.showAsDropDown(mTitleBar.findViewById(R.id.common_title_operat_imageButton));
                }
            }
        });
    }

    private void initView() {
        mGoodsContainer = (ScrollViewContainer) this.findViewById(R.id.svc_goods);
        mGoodsContainer.setOnViewWatchListener(new ScrollViewContainer.OnViewWatchListener() {
            @Override
            public void onViewWatch(int index) {
                // All four conditions must hold before the page loads: a URL is known, nothing has
                // loaded yet, the watched index is 1, and the WebView exists. If the user reaches
                // index 1 before the detail reply arrives, the URL is still blank, so loading
                // waits for a later watch event.
                if (!StringUtils.isBlank(mWebViewUrl) && !mHasLoad && 1 == index && null != mDetailWv) {
                    mHasLoad = true;
                    mDetailWv.loadUrl(mWebViewUrl);
                }
            }
        });

        mBanner = (InfiniteIndicatorLayout) this.findViewById(R.id.goods_detail_banner);
        mReplenishTv = (TextView) this.findViewById(R.id.tv_emergency_replenish);
        // The banner and the emergency replenish view get the same screen-width square. The
        // replenish view therefore exactly covers the banner when setDetailView shows it for
        // out-of-stock items.
        mBanner.setLayoutParams(new LayoutParams(DensityUtils.screenWidth, DensityUtils.screenWidth));
        mReplenishTv.setLayoutParams(new LayoutParams(DensityUtils.screenWidth, DensityUtils.screenWidth));

        mTopSv = (ObservableScrollView) this.findViewById(R.id.sv_goods_detail_top);
        mTopSv.setScrollViewListener(this);
        mDetailWv = (WebView) this.findViewById(R.id.wv_goods_detail);
        mDetailWv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mDetailWv.setVerticalScrollBarEnabled(false);
        mDetailWv.setHorizontalScrollBarEnabled(false);
        mDetailWv.getSettings().setBuiltInZoomControls(false);
        mDetailWv.getSettings().setSupportZoom(false);
        mDetailWv.getSettings().setDisplayZoomControls(false);
        // JavaScript must stay enabled for the page to call the redirecter object that webViewJs
        // registers.
        mDetailWv.getSettings().setJavaScriptEnabled(true); // 支持javascript
        mDetailWv.getSettings().setLoadWithOverviewMode(true);
        mDetailWv.getSettings().setUseWideViewPort(true); // 适应屏幕
        mDetailWv.getSettings().setSavePassword(false);
        mDetailWv.setWebChromeClient(new WebChromeClient());
        // The shared progress dialog also tracks description page loading: it opens when a page
        // starts and closes when it finishes.
        mDetailWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }
        });

        webViewJs(); // 调用本地java方法

        mEvaluationLl = (LinearLayout) findViewById(R.id.ll_evaluation);
        mIntegrationRuleLl = (LinearLayout) findViewById(R.id.ll_integration_rule);
        mIntegrationPsLl = (LinearLayout) findViewById(R.id.ll_integration_ps);
        mIntegrationPriceLl = (LinearLayout) findViewById(R.id.ll_integration_price);

        mSpecialOfferLl = (LinearLayout) findViewById(R.id.ll_price);
        mIntegrationLine = findViewById(R.id.integration_ps_line);

        mGoodsNameTv = (TextView) findViewById(R.id.tv_goods_name);
        mIntegrationLevelTv = (TextView) findViewById(R.id.tv_level);
        mIntegrationCustomTv = (TextView) findViewById(R.id.tv_integration_rule);

        mIntegrationPriceTv = (TextView) findViewById(R.id.tv_integration_price);
        mSpecialOfferTv = (TextView) findViewById(R.id.tv_special_offer);
        mOriginalPriceTv = (TextView) findViewById(R.id.tv_original_price);

        mFreeShippingTv = (TextView) findViewById(R.id.tv_free_shipping);
        mSkuSelectedTv = (TextView) findViewById(R.id.tv_sku_selected);

        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mCommentTv = (TextView) findViewById(R.id.tv_comment);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mBabyEvaluationTv = (TextView) findViewById(R.id.tv_baby_evaluation);
        mUserLevelTv = (TextView) findViewById(R.id.tv_user_level);
        mGoodsCountTv = (TextView) findViewById(R.id.tv_goods_count);
        mServiceTv = (TextView) findViewById(R.id.tv_customer_service);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mCollectionTv = (TextView) findViewById(R.id.tv_collection);

        mShoppingCartTv = (TextView) findViewById(R.id.tv_shopping_cart);
        mAddShoppingTv = (TextView) findViewById(R.id.tv_add_shopping_cart);
        mBuyImmediatelyTv = (TextView) findViewById(R.id.tv_buy_immediately);
        mAttendImmediatelyTv = (TextView) findViewById(R.id.tv_attend_immediately);
        mEvaluationNullTv = (TextView) findViewById(R.id.tv_evaluation_null);
        mEvaluationLine = findViewById(R.id.evaluation_line);
        mEvaluationPadding = findViewById(R.id.evaluation_padding);
        mArrivalNoticeTV = (TextView) findViewById(R.id.tv_arrival_notice);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);

        // Setting STRIKE_THRU_TEXT_FLAG replaces every other paint flag. Anti-aliasing is then
        // switched back on separately.
        mOriginalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mOriginalPriceTv.getPaint().setAntiAlias(true); //抗锯齿
        EventBus.getDefault().register(this);

        mOffShelvesCoverRl = (RelativeLayout) findViewById(R.id.rl_cover);
        mOffShelvesRl = (RelativeLayout) findViewById(R.id.rl_off_shelves);
        mOffShelvesTv = (TextView) findViewById(R.id.tv_back);
        mOffShelvesTv.setOnClickListener(this);

        // Builds the title-bar "more" menu. Its three items route back into onClick by id.
        View pop = View.inflate(this, R.layout.popwindow_goods_detail_title_right, null);
        mPopWindow = new PopupWindow(pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it or pressing back.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        pop.findViewById(R.id.pop_market).setOnClickListener(this);
        pop.findViewById(R.id.pop_message).setOnClickListener(this);
        pop.findViewById(R.id.pop_share).setOnClickListener(this);

        mGiftLl = (LinearLayout) findViewById(R.id.ll_gift);
        mGiftLv = (ListView) findViewById(R.id.lv_gift);
        mGiftAdapter = new GoodsDetailGiftAdapter(mContext);
        mGiftLv.setAdapter(mGiftAdapter);
        // Tapping a gift opens another detail page for the gift's product. No ENTRANCE_TYPE is
        // passed, so that page opens with entrance 0.
        mGiftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gift gift = (Gift) mGiftAdapter.getItem(position);
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
                intent.putExtra("PRODUCT_ID", gift.getGiftproductid());
                startActivity(intent);
                LogUtils.logInfo("GIFTS click position:  " + position + "    GiftId:    " + gift.getGiftproductid());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoaderUtils.imageLoader.clearMemoryCache();
        EventBus.getDefault().unregister(this);
        if (mDetailWv != null) {
            // The WebView is detached from its parent before it is cleared and destroyed.
            mGoodsContainer.removeView(mDetailWv);
            mDetailWv.clearCache(true);
            mDetailWv.destroy();
        }

        if (mBanner != null) {
            // Sliders are removed before the banner reference is dropped.
            mBanner.getRecycleAdapter().removeAllSliders();
            mBanner = null;
        }

        mViewInfos = null;
        AngApplication.removeGoodsDetailActivity(this);
    }

    /**
     * Closes this page when any of the three payment result actions arrives on the EventBus. After
     * a payment, the stacked detail pages go away.
     */
    @Subscriber
    public void onEventReceive(String action) {
        if ("ACTION_PAY_SUCCEED_TO_MY_ORDER".equals(action)) {
            this.finish();
        } else if ("ACTION_PAY_SUCCEED_TO_MARKET".equals(action)) {
            this.finish();
        }

        if ("ACTION_PAY_RESULT_SUCCEED".equals(action)) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Customer service requires login. Without login, the tap opens RegisterActivity and
            // goes no further.
            case R.id.tv_customer_service:
                UmengUtils.onEvent("goodsDetail_003_click");
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                }
                IMHelper.startChat(mContext, 0, 0);
                break;
            case R.id.tv_phone: {
                UmengUtils.onEvent("goodsDetail_004_click");
                // The dialog shows the consult_phone1 text, but the call placed on confirm dials
                // consult_phone2. ACTION_CALL dials directly rather than opening the dialer.
                final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(this,
                        null, getString(R.string.consult_phone1), null);
                dialog.setOnPositiveClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent in = new Intent(Intent.ACTION_CALL);
                        in.setData(Uri.parse("tel:" + getResources().getString(R.string.consult_phone2)));
                        startActivity(in);
                        dialog.dismiss();
                    }
                });
                break;
            }
            case R.id.tv_shopping_cart:
                Intent cartIntent = new Intent(mContext, ShopCartActivity.class);
                startActivity(cartIntent, true);
                break;
            case R.id.tv_add_shopping_cart:
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                }
                // With one SKU, mSkuIndex is already 0, so the item goes straight into the cart.
                // With several SKUs, the params popup opens with mode 2 and the current index and
                // quantity, and its listener calls back into addToCart. With no SKUs, nothing
                // happens.
                if (mSkus != null && mSkus.size() != 0) {
                    if (mSkus.size() == 1) {
                        addToCart();
                    } else {
                        new GoodsDetailParamsPopupWindow(mContext, mSkuSelectedTv,
                                mDetail, mSkuIndex, mSelectCounts, 2, mOnParamsSelectedListener);
                    }
                }
                break;
            case R.id.tv_buy_immediately:
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                }
                // Follows the same pattern as add-to-cart but leads to buyNow. The popup opens
                // with mode 3.
                if (mSkus != null && mSkus.size() != 0) {
                    if (mSkus.size() == 1) {
                        buyNow();
                    } else {
                        new GoodsDetailParamsPopupWindow(mContext, mSkuSelectedTv,
                                mDetail, mSkuIndex, mSelectCounts, 3, mOnParamsSelectedListener);
                    }
                }
                break;
            case R.id.tv_arrival_notice: // 到货通知
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                }
                // Asks the server to notify the user when this product is back in stock. The reply
                // is handled as case 2084.
                requestAsync(2084, "Account/StuffInfo", BaseBean.class, "spuid", "" + mProductId);
                break;
            // This button is visible only for in-stock prescription items, in place of add and
            // buy. It follows the same path as add-to-cart, including popup mode 2.
            case R.id.tv_attend_immediately:
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                }
                if (mSkus != null && mSkus.size() != 0) {
                    if (mSkus.size() == 1) {
                        addToCart();
                    } else {
                        new GoodsDetailParamsPopupWindow(mContext, mSkuSelectedTv,
                                mDetail, mSkuIndex, mSelectCounts, 2, mOnParamsSelectedListener);
                    }
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_collection:
                UmengUtils.onEvent("goodsDetail_001_click");
                // The collection state decides the request: when already collected it sends delete
                // (2051), otherwise it sends add (2052). onTaskResult updates the icon and flag
                // only when the request succeeds.
                showProgressDialog();
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                } else if (mIsCollection) {
                    requestAsync(2051,
                            "Account/DeleteCollection", DeleteCollectionBean.class, "productid", ""
                                    + mProductId);
                } else {
                    requestAsync(2052,
                            "Shop/CollectionHandler", CollectionAddBean.class, "productid", ""
                                    + mProductId);
                }
                break;
            case R.id.tv_sku_selected:
                // Opens the popup in mode 1 just to choose a spec or quantity. With no SKUs, only
                // the analytics event is recorded.
                if (mSkus != null && mSkus.size() > 0) {
                    new GoodsDetailParamsPopupWindow(mContext, mSkuSelectedTv,
                            mDetail, mSkuIndex, mSelectCounts, 1,
                            mOnParamsSelectedListener);
                }
                UmengUtils.onEvent("goodsDetail_002_click");
                break;
            case R.id.ll_evaluation:
                Intent intent = new Intent(mContext, GoodsEvaluationActivity.class);
                intent.putExtra("PRODUCT_ID", mProductId);
                startActivity(intent);
                break;
            case R.id.pop_message:
                UmengUtils.onEvent("goodsDetail_006_click");
                // Each menu item closes the popup before acting, so it does not stay open over the
                // next screen.
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                } else {
                    mContext.startActivity(new Intent(mContext, MsgActivity.class));
                }
                break;
            case R.id.pop_market:
                UmengUtils.onEvent("goodsDetail_005_click");
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                Intent i = new Intent(mContext, UiLogicActivity.class);
                // Opens the main screen with the market tab preselected through the
                // select_main_tab extra.
                i.putExtra("select_main_tab", R.id.tab_market);
                mContext.startActivity(i);
                break;
            case R.id.pop_share:
                UmengUtils.onEvent("goodsDetail_007_click");
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                    return;
                } else {
                    ShareHelper onekeyShare = new ShareHelper(mContext);
                    // Shares using the static name and image fields. The name serves as both title
                    // and text, and the image URL serves as both image and link.
                    onekeyShare.share(shareName, shareName, shareimageUrl, shareimageUrl);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Caps the badge text: 5 shows "5", 150 shows "99+", and 0 or a negative value hides the
     * badge.
     */
    private void setShoppingCartCount(int count) {
        mGoodsCountTv.setText(count > 99 ? "99+" : (count + ""));
        mGoodsCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
    }

    /**
     * Every reply for a request id arrives here. Each case dismisses the progress dialog, and
     * apart from case 1096, only a successful status changes anything.
     */
    @Override
    public void onTaskResult(int id, Object type, BaseBean bean) {
        super.onTaskResult(id, type, bean);
        switch (id) {
            case 2024:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    // The fields are assigned before setDetailView runs because it reads mSkus,
                    // mCommonGift and mSkuIndex.
                    mDetail = (ProductDetailBean) bean;
                    mSkus = mDetail.getData().getSkus();
                    mCommonGift = mDetail.getData().getCommongift();
                    mIsCollection = mDetail.getData().iscollection();
                    mIsPrescription = mDetail.getData().isrx();
                    mWebViewUrl = mDetail.getData().getDesc();
                    setDetailView(mDetail.getData());
                    // Click listeners are attached only after the first successful detail reply,
                    // so the buttons do nothing until data exists.
                    setClickListener();
                    // This runs after setDetailView. On a first load with one SKU, setDetailView
                    // still sees -1 and shows the common gifts and base price. Later resumes see
                    // index 0 and show that SKU's gifts and prices.
                    if (mSkus != null && mSkus.size() == 1) {
                        mSkuIndex = 0;
                    }
                    if (mDetail.getData().isoffshelves()) {
                        // The slide-in animation plays only when the cover is not yet visible, so
                        // repeated resumes on an off-shelf product do not replay it.
                        if (mOffShelvesCoverRl.getVisibility() != View.VISIBLE) {
                            mOffShelvesCoverRl.setVisibility(View.VISIBLE);
                            mOffShelvesRl.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
                        }
                    } else {
                        mOffShelvesCoverRl.setVisibility(View.GONE);
                    }
                }
                break;
            case 2051:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    mIsCollection = false;
                    setCollectionDrawable(mIsCollection);
                    ToastUtils.showMessage(mContext, bean.getMsg());
                    // Tells other screens that the collection list changed. The same action is
                    // posted for both add and delete.
                    EventBus.getDefault().post("ACTION_COLLECTION_ADD_DELETE_SUCCESS_ONE");
                }
                break;
            case 2052:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    mIsCollection = true;
                    setCollectionDrawable(mIsCollection);
                    ToastUtils.showMessage(mContext, bean.getMsg());
                    EventBus.getDefault().post("ACTION_COLLECTION_ADD_DELETE_SUCCESS_ONE");
                }
                break;
            case 2080:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    AddCartBean cartBean = (AddCartBean) bean;
                    // The add-to-cart reply carries the new cart total, which refreshes the badge
                    // directly.
                    setShoppingCartCount(cartBean.getData().getCount());
                }
                break;
            case 1096:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    SCPreViewBean preViewBean = (SCPreViewBean) bean;
                    Intent intent = new Intent(mContext, BuyNowSureOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The order preview data and the entrance flag go to the order confirmation
                    // screen in one bundle.
                    bundle.putSerializable(BuyNowSureOrderActivity.ORDER_BUNDLE, preViewBean.getData());
                    bundle.putInt("ENTRANCE_TYPE", mEntrance);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // For the buy preview only, a failed status shows the server message instead
                    // of doing nothing silently.
                    ToastUtils.showMessage(mContext, bean.getMsg());
                }
                break;
            case 2084:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.arrival_tips),
                            getString(R.string.my_order_remind_shipments_ok), null);
                    dialog.setOnPositiveClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void setClickListener() {
        mEvaluationLl.setOnClickListener(this);
        mSkuSelectedTv.setOnClickListener(this);
        mServiceTv.setOnClickListener(this);
        mPhoneTv.setOnClickListener(this);
        mCollectionTv.setOnClickListener(this);
        mShoppingCartTv.setOnClickListener(this);
        mAddShoppingTv.setOnClickListener(this);
        mBuyImmediatelyTv.setOnClickListener(this);
        mAttendImmediatelyTv.setOnClickListener(this);
        mArrivalNoticeTV.setOnClickListener(this);
    }

    /**
     * Fills the whole page from one detail reply. It runs again on every resume, so each view is
     * set from the data each time rather than only once.
     */
    private void setDetailView(Data data) {
        initBanner(data.getImage());
        // In stock, prescription items show the single attend button, while other items show
        // add-to-cart and buy-now.
        if (data.isstock()) {
            mSkuSelectedTv.setEnabled(true);
            mReplenishTv.setVisibility(View.GONE);
            mArrivalNoticeTV.setVisibility(View.GONE);
            mAddShoppingTv.setVisibility(data.isrx() ? View.GONE : View.VISIBLE);
            mBuyImmediatelyTv.setVisibility(data.isrx() ? View.GONE : View.VISIBLE);
            mAttendImmediatelyTv.setVisibility(data.isrx() ? View.VISIBLE : View.GONE);
            // With one SKU, the label names it. Otherwise it shows a prompt: the store activity
            // text for prescription items, or "please select spec" for others.
            if (mSkus.size() == 1) {
                mSkuSelectedTv.setText(mContext.getResources().getString(R.string.sku_selected,
                        mSkus.get(0).getSkutitle()));
            } else {
                mSkuSelectedTv.setText(data.isrx() ? R.string.store_activity
                        : R.string.please_select_spec);
            }
        } else { // 无货
            mReplenishTv.setVisibility(View.VISIBLE);
            mArrivalNoticeTV.setVisibility(View.VISIBLE);

            mAddShoppingTv.setVisibility(View.GONE);
            mBuyImmediatelyTv.setVisibility(View.GONE);
            mAttendImmediatelyTv.setVisibility(View.GONE);

            mSkuSelectedTv.setText(R.string.emergency_replenish);
            mSkuSelectedTv.setEnabled(false);
        }
        // The browsing history entry and the share fields are saved only when the product has at
        // least one image. The first image is used for both.
        if (data.getImage() != null && data.getImage().size() > 0) {
            shareimageUrl = data.getImage().get(0);
            shareName = data.getProductname();

            SharedPrefsUtils.saveInt("KEY_GOODS_HISTORY_PRODUCT_ID", data.getProductid());
            SharedPrefsUtils.saveString("KEY_GOODS_HISTORY_NAME", shareName);
            SharedPrefsUtils.saveString("key_goods_history_iamge", shareimageUrl);
            SharedPrefsUtils.saveString("key_goods_history_price", data.getSellingprice());
        }
        // Replaces the four characters of "icon" with the prescription bitmap, then appends a
        // space and the product name after the image.
        if (data.isrx()) { // 处方药
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_shop_icon_rx);
            ImageSpan imgSpan = new ImageSpan(this, bitmap);
            SpannableString spanString = new SpannableString("icon");
            spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGoodsNameTv.setText(spanString);
            mGoodsNameTv.append(" " + data.getProductname());
        } else {
            mGoodsNameTv.setText(data.getProductname());
        }
        mFreeShippingTv.setText(mContext.getResources().getString(R.string.free_shipping, data.getFreeshiplimit()));
        setShoppingCartCount(data.getShoppingcart());

        if (data.getScoreexchange() != null) {
            // The level label is built as "LV" plus the level number plus the 专享 suffix. For
            // example, level 3 shows "LV3专享".
            mIntegrationLevelTv.setText("LV" + data.getScoreexchange().getLevel() + "专享");
            mIntegrationCustomTv.setText(data.getScoreexchange().getExchange());
        }
        mIntegrationPriceTv.setText(data.getSellingprice());
        mSpecialOfferTv.setText(data.getSellingprice());

        mOriginalPriceTv.setText(mContext.getResources().getString(R.string.market_price, data.getOriginalprice()));
        // Prescription items hide the whole comment block, including the empty-state text and the
        // divider views.
        if (data.isrx()) { // 处方药没评论
            mEvaluationLl.setVisibility(View.GONE);
            mEvaluationNullTv.setVisibility(View.GONE);
            mEvaluationLine.setVisibility(View.GONE);
            mEvaluationPadding.setVisibility(View.GONE);
        } else {
            if (data.getComment() != null) {
                // The avatar URL gets "_40_40" appended through appendToFileName before the
                // rounded image loads.
                String url = FileNameUtils.appendToFileName(data.getComment().getIcon(), "_40_40");
                ImageLoaderUtils.displayRoundedImage(url, mAvatarIv, R.drawable.my_data_head, 90);
                mNicknameTv.setText(data.getComment().getMobile());
                mUserLevelTv.setText(data.getComment().getLevel() + "");
                mCommentTv.setText(data.getComment().getContent());
                mTimeTv.setText(data.getComment().getComdate());
                mBabyEvaluationTv.setText(mContext.getResources().getString(R.string.baby_evaluation, data.getComment().getTotalcount()));
            } else {
                mEvaluationLl.setVisibility(View.GONE);
                mEvaluationNullTv.setVisibility(View.VISIBLE);
            }
            mEvaluationLine.setVisibility(View.VISIBLE);
            mEvaluationPadding.setVisibility(View.VISIBLE);
        }
        setCollectionDrawable(data.iscollection());
        // When a SKU is selected, its gifts and prices override the product-level values set
        // earlier in this method. The bounds check skips the override if the index falls outside
        // the list.
        if (mSkuIndex == -1) {
            setGiftView(mCommonGift);
        } else if (mSkus != null && mSkuIndex < mSkus.size()) {
            setGiftView(mSkus.get(mSkuIndex).getGift());
            mSpecialOfferTv.setText(mSkus.get(mSkuIndex).getSellingprice());
            mIntegrationPriceTv.setText(mSkus.get(mSkuIndex).getSellingprice());
            mOriginalPriceTv.setText(mSkus.get(mSkuIndex).getOriginalprice());
            mSkuSelectedTv.setText(mContext.getResources().getString(R.string.sku_selected,
                    mSkus.get(mSkuIndex).getSkutitle()));
        }
    }

    private void initBanner(ArrayList<String> images) {
        // The slide list is cleared before it is rebuilt, so repeated detail replies on resume do
        // not stack duplicate slides. A null or empty image list leaves the banner untouched.
        if (images != null && images.size() != 0) {
            mBanner.setVisibility(View.VISIBLE);
            mViewInfos.clear();
            mBanner.getRecycleAdapter().removeAllSliders();
            for (String image : images) {
                mViewInfos.add(new PageInfo(image));
            }
            for (int i = 0; i < mViewInfos.size(); i++) {
                String url = (String) mViewInfos.get(i).getT();
                BaseSliderView sliderView = new BaseSliderView(this);
                // Each slide loads its URL with "_750_750" appended, while the bundle keeps the
                // unmodified URLs.
                sliderView.setUrl(
                                FileNameUtils.appendToFileName(url, "_750_750"), 1)
                                .setScaleType(ScaleType.FIT_CENTER).setOnSliderClickListener(this);
                // Each slide carries the full URL list and its own index, so onSliderClick can
                // open the photo viewer at the tapped photo.
                sliderView.getBundle().putStringArrayList("PHOTO_URLS", images);
                sliderView.getBundle().putInt("PHOTO_INDEX", i);
                mBanner.addSlider(sliderView);
            }
            mBanner.setIndicatorPosition(IndicatorPosition.Center_Bottom);
        }
    }

    private void setCollectionDrawable(boolean collection) {
        int drawableId = collection ? R.drawable.main_shop_icon_collection_pressed
                : R.drawable.main_shop_icon_collection_normal;
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mCollectionTv.setCompoundDrawables(null, drawable, null, null);
        mCollectionTv.setText(collection ? R.string.collected : R.string.collection);
    }

    /**
     * Reads mSkus.get(mSkuIndex), so it needs a valid index. Callers reach it either with a single
     * SKU, where the index is 0, or after the popup.
     */
    private void addToCart() {
        showProgressDialog();
        requestAsync(2080, "ShoppingCart/Add", AddCartBean.class,
                "productid", mProductId + "",
                "skuid", mSkus.get(mSkuIndex).getSkuid() + "",
                "count", mSelectCounts + "",
                "Entrance", "" + mEntrance);
    }

    /**
     * Sends product, SKU, quantity and entrance for an order preview. The reply, case 1096, opens
     * the order confirmation screen.
     */
    private void buyNow() {
        showProgressDialog();
        requestAsync(1096, "Trade/BuyNowPreView", SCPreViewBean.class,
                "ProductId", "" + this.mProductId,
                "SkuId", "" + mSkus.get(mSkuIndex).getSkuid(),
                "Count", "" + mSelectCounts,
                "Entrance", "" + mEntrance);
    }

    /**
     * Receives the params popup's callbacks. It is the only place where mSkuIndex changes after
     * load and the only place where mSelectCounts changes.
     */
    OnParamsSelectedListener mOnParamsSelectedListener = new OnParamsSelectedListener() {

        @Override
        public void onParamsChange(int index) {
            // Updates the SKU label, prices and gifts for the newly chosen index. It also stores
            // the index, so the next setDetailView on resume keeps this choice.
            mSkuSelectedTv.setText(mContext.getResources().getString(R.string.sku_selected,
                    mSkus.get(index).getSkutitle()));
            mSpecialOfferTv.setText(mSkus.get(index).getSellingprice());
            mIntegrationPriceTv.setText(mSkus.get(index).getSellingprice());
            mOriginalPriceTv.setText(mSkus.get(index).getOriginalprice());

            mSkuIndex = index;
            setGiftView(mSkus.get(index).getGift());
        }

        @Override
        public void onSure() {
            if (!AccountSession.getInstance().isLoggedIn()) {
                startActivity(new Intent(GoodsDetailActivity.this, RegisterActivity.class));
                return;
            } else {
                addToCart();
            }
        }

        @Override
        public void onAddShippingCart() {
            if (!AccountSession.getInstance().isLoggedIn()) {
                startActivity(new Intent(GoodsDetailActivity.this, RegisterActivity.class));
                return;
            } else {
                addToCart();
            }
        }

        @Override
        public void onBuyImmediately() {
            if (!AccountSession.getInstance().isLoggedIn()) {
                startActivity(new Intent(GoodsDetailActivity.this, RegisterActivity.class));
                return;
            } else {
                buyNow();
            }
        }

        @Override
        public void onCountChange(int count) {
            mSelectCounts = count;
        }

        @Override
        public void onBuyNowSure() {
            if (!AccountSession.getInstance().isLoggedIn()) {
                startActivity(new Intent(GoodsDetailActivity.this, RegisterActivity.class));
                return;
            } else {
                buyNow();
            }
        }
    };

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Both values come from the bundle that initBanner filled for this slide.
        ArrayList<String> images = slider.getBundle().getStringArrayList("PHOTO_URLS");
        int position = slider.getBundle().getInt("PHOTO_INDEX");
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putStringArrayListExtra("PHOTO_URLS", images);
        intent.putExtra("PHOTO_INDEX", position);
        // The is_goods_photo flag tells PhotoViewActivity that these are product images.
        intent.putExtra("is_goods_photo", true);
        startActivity(intent);
    }

    private void webViewJs() {
        // Exposes a redirecter object to the description page. The page script can call goCategory
        // with a product id to open that product in a new detail page with entrance 0.
        mDetailWv.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void goCategory(int productId) {
                Intent intent = new Intent(GoodsDetailActivity.this,
                        GoodsDetailActivity.class);
                intent.putExtra("PRODUCT_ID", productId);
                startActivity(intent);
            }
        }, "redirecter");
    }

    /**
     * The value true shows the integration rule, points and integration price rows and hides the
     * normal price row. The value false does the opposite.
     */
    private void showIntegrationView(boolean isIntegration) {
        mIntegrationRuleLl.setVisibility(isIntegration ? View.VISIBLE : View.GONE);
        mIntegrationPsLl.setVisibility(isIntegration ? View.VISIBLE : View.GONE);
        mIntegrationLine.setVisibility(isIntegration ? View.VISIBLE : View.GONE);
        mIntegrationPriceLl.setVisibility(isIntegration ? View.VISIBLE : View.GONE);
        mSpecialOfferLl.setVisibility(isIntegration ? View.GONE : View.VISIBLE);
    }

    private void setGiftView(ArrayList<Gift> gifts) {
        // A null or empty gift list hides the gift section. Otherwise the adapter's data is
        // replaced with the new list.
        if (gifts != null && gifts.size() > 0) {
            mGiftAdapter.setData(gifts);
            mGiftLl.setVisibility(View.VISIBLE);
        } else {
            mGiftLl.setVisibility(View.GONE);
        }
    }
}

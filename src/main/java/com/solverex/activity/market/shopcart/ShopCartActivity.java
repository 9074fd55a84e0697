/*
 * Shows the shopping cart grouped by branch and turns each user action (check, count edit, SKU
 * change, delete, checkout) into an async request whose reply arrives in onTaskResult, keyed by
 * task id. mBranches is the screen's local copy of the cart. Cart, delete and SKU replies (2081,
 * 2082, 2027) replace it wholesale, while check (1088) and count (2083) replies patch it in place.
 * Before each patching request the code saves what it targets (mScidArray with mCommitCheck, or
 * mBranchIndex with mProductIndex), and the reply handler applies the change to those rows.
 * mStatus switches the bottom button between submitting an order (1) and deleting (2). The screen
 * also listens on EventBus and closes when a payment-success message arrives.
 */
package com.solverex.activity.market.shopcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.SureOrderActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ProductDetailBean;
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.task.bean.ShopCartBean;
import com.solverex.task.bean.ShopCartBean.Branch;
import com.solverex.task.bean.ShopCartBean.Product;
import com.solverex.task.bean.ShopCartEditBean;
import com.solverex.util.ToastUtils;
import com.solverex.util.UmengUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.dialog.NumTextDialog;
import com.solverex.widget.exlistview.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * description: 购物车管理界面
 */
public class ShopCartActivity extends BaseTaskActivity implements View.OnClickListener, XListView.IXListViewListener {
    private LinearLayout mEmptyView;
    private TextView mMarketTv;
    private XListView mBranchLv;
    private LinearLayout mOperateLl;
    private TextView mOperateTv;
    private TextView mAllTv;
    private TextView mFreeShippingTv;
    private LinearLayout mPriceLl;
    private TextView mTotalPriceTv;
    private ImageView mAllIv;
    private CartMainListAdapter mBranchAdapter;
    /**
     * Check state sent with the latest Check request; refreshCheck copies it onto the local rows
     * only after the server confirms.
     */
    private boolean mCommitCheck = false;
    /**
     * Local cart copy that every total, selection test and id string is computed from; cart,
     * delete and SKU replies clear and refill it.
     */
    private ArrayList<Branch> mBranches = new ArrayList<Branch>();
    /**
     * Scids targeted by the latest Check request; refreshCheck changes only rows whose scid is in
     * this list.
     */
    private ArrayList<Integer> mScidArray = new ArrayList<>();
    /**
     * Mode 1 makes the bottom button submit an order and shows price rows; mode 2 makes it delete
     * and hides them. Only switchStatus changes it.
     */
    private int mStatus = 1;
    private String mTotalPrice = "0.00";
    private NumTextDialog mEditCountDialog;
    /**
     * Product whose SKU is being changed, kept from skuChange until the 2026 reply builds the
     * EditSku request from it.
     */
    private Product mEditProduct;
    private CommonTextDialog dialog;
    /**
     * Position of the row whose count is being edited, set before EditCount so the 2083 reply
     * replaces that exact product; -1 until the first edit.
     */
    private int mBranchIndex = -1;
    private int mProductIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_cart_fragment_layout);
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaving the screen in edit mode is undone here, so it always reopens in mode 1 before
        // the reload.
        if (mBranchAdapter != null && mStatus != 1) {
            switchStatus();
        }
        // Reloads on every resume, so the list matches the server each time the screen comes back.
        getShopCartList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setCommonTitleText(R.string.shopping_cart);
        mEmptyView = (LinearLayout) findViewById(R.id.shop_cart_empty);
        mMarketTv = (TextView) findViewById(R.id.tv_go_market_page);
        mMarketTv.setOnClickListener(this);
        mBranchLv = (XListView) findViewById(R.id.lv_branch);
        mBranchAdapter = new CartMainListAdapter(mContext);
        mBranchAdapter.setOnCartListener(new CartMainListAdapter.OnCartListener() {
            @Override
            public void onProductClick(Product product) {
                // A single-product toggle targets only this scid and sends the inverse of its
                // current check state.
                mScidArray.clear();
                mScidArray.add(product.getScid());
                mCommitCheck = !product.ischeck();
                cartCheck("" + product.getScid(), mCommitCheck);
            }

            @Override
            public void onGroupClick(int position, boolean isChecked) {
                mScidArray.clear();
                String mScId = "";
                // Joins every scid of the branch with "@ITEM@". For example, scids 5 and 9 give
                // "5@ITEM@9". The whole group gets the inverse of the group's current isChecked.
                for (int i = 0; i < mBranches.get(position).getProducts().size(); i++) {
                    mScidArray.add(mBranches.get(position).getProducts()
                            .get(i).getScid());
                    mScId = StringUtils.isBlank(mScId) ? ""
                            + mBranches.get(position).getProducts()
                            .get(i).getScid() : mScId
                            + "@ITEM@"
                            + mBranches.get(position).getProducts()
                            .get(i).getScid();
                }
                mCommitCheck = !isChecked;
                cartCheck("" + mScId, mCommitCheck);
            }

            @Override
            public void onDelete(final int id) {
                // Deleting one row asks for confirmation first; only the OK button sends the
                // delete request for that id.
                dialog = CommonDialogUtils.showCommonDialogText(ShopCartActivity.this, "", mContext.getString(R.string.sure_select_shop), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog != null)
                            dialog.dismiss();
                        deleteProduct("" + id);
                    }
                });
            }

            @Override
            public void countInput(final Product product, final int oldCount, final int stock, final int branchIndex, final int proIndex) {
                mBranchIndex = branchIndex;
                mProductIndex = proIndex;
                // Built lazily, and rebuilt whenever the previous one is no longer showing. Each
                // edit therefore gets a new dialog whose listeners capture this call's product,
                // oldCount and stock instead of an earlier row's values.
                if (mEditCountDialog != null && !mEditCountDialog.isShowing()) {
                    mEditCountDialog = null;
                }
                if (mEditCountDialog == null) {
                    mEditCountDialog = new NumTextDialog(mContext)
                            .setData("",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            mEditCountDialog.hideInput();
                                            mEditCountDialog.dismiss();
                                            mEditCountDialog = null;
                                        }
                                    }, new NumTextDialog.OnClickOkListener() {

                                        @Override
                                        public void onClick(String newCount) {
                                            // Blank or zero input closes without a request. For
                                            // example, "0" scales to "0.00" and is ignored. "0.5"
                                            // becomes "0.50", so it passes this test, then
                                            // parseInt throws and count stays 1.
                                            if (StringUtils.isBlank(newCount) || "0.00".equals(new BigDecimal(
                                                    newCount).setScale(2, BigDecimal.ROUND_HALF_UP)
                                                    .toString())) {
                                                mEditCountDialog = null;
                                                return;
                                            }
                                            int count = 1;
                                            try {
                                                count = Integer.parseInt(newCount);
                                                // Entries above stock are clamped. For example, 12
                                                // with stock 8 sends 8.
                                                if (count > stock) {
                                                    count = stock;
                                                }
                                            } catch (Exception e) {
                                            }
                                            // Sends no request when the clamped count equals the
                                            // old count.
                                            if (oldCount != count) {
                                                changeCount("" + product.getScid(), "" + count);
                                            }
                                            // Clears the reference so the next countInput builds a
                                            // fresh dialog bound to its own row.
                                            mEditCountDialog = null;
                                        }
                                    });
                    mEditCountDialog.hideTitle();
                }
                // Clears any earlier text, and only shows the dialog and keyboard if they are not
                // already on screen.
                mEditCountDialog.clearText();
                if (!mEditCountDialog.isShowing()) {
                    mEditCountDialog.show();
                    mEditCountDialog.showInput();
                }
            }

            @Override
            public void countAddSubtract(final Product product, int count, int branchIndex, int proIndex) {
                UmengUtils.onEvent("shopCart_001_click");
                // The adapter has already computed the new count. The indices are saved so the
                // 2083 reply replaces the right row.
                mBranchIndex = branchIndex;
                mProductIndex = proIndex;
                changeCount("" + product.getScid(), "" + count);
            }

            @Override
            public void skuChange(final Product product) {
                // Keeps the product for the 2026 reply, then asks for that product's SKU list.
                mEditProduct = product;
                showProgressDialog();
                requestAsync(2026,
                        "ShoppingCart/ProductSku", "GET",
                        ProductDetailBean.class,
                        new String[]{"ProductId", "" + product.getProductid()});
            }

            @Override
            public void clearDisable(String id) {
                // This path deletes directly, without the confirmation used by onDelete.
                deleteProduct(id);
            }
        });
        mBranchLv.setAdapter(mBranchAdapter);
        mBranchLv.setPullLoadEnable(true);
        // Pull-to-refresh reaches onRefresh, which reloads the whole cart.
        mBranchLv.setXListViewListener(this);

        mOperateLl = (LinearLayout) findViewById(R.id.ll_operate);

        mOperateTv = (TextView) findViewById(R.id.tv_operate);

        mAllTv = (TextView) findViewById(R.id.tv_all);

        mFreeShippingTv = (TextView) findViewById(R.id.tv_free_shipping);
        // Shipping and price rows stay hidden until the first successful cart load shows them in
        // mode 1.
        mFreeShippingTv.setVisibility(View.INVISIBLE);

        mPriceLl = (LinearLayout) findViewById(R.id.ll_price);
        mPriceLl.setVisibility(View.INVISIBLE);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_total_price);
        mTotalPriceTv.setText(StringUtils.buildDecimalSizeSpan(mTotalPrice, 14, 12));
        mAllIv = (ImageView) findViewById(R.id.iv_all);
        mAllIv.setOnClickListener(this);
        mOperateTv.setOnClickListener(this);

        // The title action toggles modes. It starts hidden, and showEmptyView shows it only when
        // the cart has rows.
        setOperationTextView(getString(R.string.edit), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchStatus();
            }
        }, 0);
        mTitleBar.setOperationTextVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all:
                // Select-all gathers every scid from every branch, disabled ones included, and
                // records whether all of them are already checked.
                mScidArray.clear();
                int isChAll = 1;
                String mScId = "";
                for (int i = 0; i < mBranches.size(); i++) {
                    for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                        mScidArray.add(mBranches.get(i).getProducts()
                                .get(j).getScid());
                        if (!mBranches.get(i).getProducts().get(j).ischeck()) {
                            isChAll = 0;
                        }
                        mScId = StringUtils.isBlank(mScId) ? ""
                                + mBranches.get(i).getProducts()
                                .get(j).getScid() : mScId
                                + "@ITEM@"
                                + mBranches.get(i).getProducts()
                                .get(j).getScid();
                    }
                }
                // If all rows are checked, this unchecks them all; otherwise it checks them all.
                // For example, three products with one unchecked set isChAll to 0, so every row is
                // sent as checked.
                mCommitCheck = isChAll == 1 ? false : true;
                cartCheck("" + mScId, mCommitCheck);
                break;

            case R.id.tv_operate:
                // Ids are the checked products in enabled branches; with none checked, a toast
                // appears and no request is sent.
                String ids = getCommitScIds();
                if (StringUtils.isBlank(ids)) {
                    ToastUtils.showMessage(mContext, "您还没有选择产品哦");
                    return;
                }
                switch (mStatus) {
                    case 1:
                        // In mode 1 checkout stops if any checked product's count exceeds its
                        // stock; otherwise it requests an order preview for the checked ids.
                        if (isOverflow()) {
                            ToastUtils.showMessage(mContext, R.string.shop_cart_overflow);
                            return;
                        }
                        showProgressDialog();
                        requestAsync(1087, "Trade/SCPreView", SCPreViewBean.class,
                                "ScIds", ids);
                        break;

                    case 2:
                        // In mode 2 all checked ids are deleted at once, with no confirmation
                        // dialog.
                        deleteProduct(ids);
                        break;

                    default:
                        break;
                }
                break;
            case R.id.tv_go_market_page:
                // Opens the main screen with the market tab selected.
                Intent intent = new Intent(mContext, UiLogicActivity.class);
                intent.putExtra("select_main_tab", R.id.tab_market);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onTaskResult(int taskId, Object taskInfo, BaseBean bean) {
        super.onTaskResult(taskId, taskInfo, bean);
        switch (taskId) {
            // Full cart load. It also ends the pull-to-refresh animation, which only this reply
            // does.
            case 2081:
                dismissProgressDialog();
                mBranchLv.stopRefresh();
                if (bean.isStatusSuccess()) {
                    ShopCartBean cartBean = (ShopCartBean) bean;
                    mBranches.clear();
                    if (cartBean.getData().getBranches() != null) {
                        mBranches.addAll(cartBean.getData().getBranches());
                    }
                    // The adapter receives the server list itself, which may be null, while
                    // mBranches gets a non-null copy.
                    mBranchAdapter.setData(cartBean.getData().getBranches());
                    // Only the full load makes these rows visible, and only outside edit mode.
                    // Tasks 2082 and 2027 update the text but leave visibility alone, so edit
                    // mode keeps them hidden.
                    mFreeShippingTv.setVisibility(mStatus == 1 ? View.VISIBLE : View.GONE);
                    mPriceLl.setVisibility(mStatus == 1 ? View.VISIBLE : View.GONE);
                    mFreeShippingTv.setText(getString(R.string.free_shipping, "" + cartBean.getData().getFreeshiplimit()));
                    // Runs after mBranches is refilled, because the total and select-all icon are
                    // read from it.
                    refreshPrice();
                    // A null or empty branch list switches to the empty view, which hides the
                    // list, bottom bar and title action.
                    if (cartBean.getData().getBranches() == null || cartBean.getData().getBranches().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                }
                break;
            // The delete reply returns the whole cart and is handled like the full load, without
            // touching refresh or row visibility.
            case 2082:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    ShopCartBean cartBean = (ShopCartBean) bean;
                    mBranches.clear();
                    if (cartBean.getData().getBranches() != null) {
                        mBranches.addAll(cartBean.getData().getBranches());
                    }
                    mBranchAdapter.setData(cartBean.getData().getBranches());
                    mFreeShippingTv.setText(getString(R.string.free_shipping, "" + cartBean.getData().getFreeshiplimit()));
                    refreshPrice();
                    if (cartBean.getData().getBranches() == null || cartBean.getData().getBranches().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                }
                break;
            case 2083:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    ShopCartEditBean editBean = (ShopCartEditBean) bean;
                    // Replaces only the edited product, using the indices saved when the edit
                    // began; the reply carries just that product.
                    mBranches.get(mBranchIndex).getProducts().set(mProductIndex, editBean.getData().getProduct());
                    mBranchAdapter.notifyDataSetChanged();
                    refreshPrice();
                }
                break;
            case 1087:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    SCPreViewBean preViewBean = (SCPreViewBean) bean;
                    Intent intent = new Intent(mContext, SureOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(SureOrderActivity.ORDER_BUNDLE, preViewBean.getData());
                    // Ids are recomputed from the current checks when the reply arrives and passed
                    // with the preview data.
                    bundle.putString(SureOrderActivity.ORDER_SCIDS, getCommitScIds());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // On failure the server's message is shown and no screen is opened.
                    ToastUtils.showMessage(mContext, bean.getMsg());
                }
                break;
            case 2026:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    ProductDetailBean detailBean = (ProductDetailBean) bean;
                    // The SKU popup opens only when the product has at least one SKU; otherwise
                    // the reply is ignored.
                    if (detailBean.getData().getSkus() != null && detailBean.getData().getSkus().size() > 0) {
                        new ModifySkuPopupWindow(mContext, mBranchLv, detailBean.getData().getSkus(), mEditProduct, new ModifySkuPopupWindow.OnSkuChangeListener() {

                            @Override
                            public void onSure(int skuId) {
                                showProgressDialog();
                                // Sends the chosen SKU with the product's current count; the reply
                                // arrives as 2027 with the whole cart.
                                requestAsync(
                                        2027,
                                        "ShoppingCart/EditSku",
                                        ShopCartBean.class,
                                        "ScId", "" + mEditProduct.getScid(),
                                        "ProductId", "" + mEditProduct.getProductid(),
                                        "SkuId", "" + skuId,
                                        "Count", "" + mEditProduct.getCount());
                            }
                        });
                    }
                }
                break;
            // The SKU-change reply returns the whole cart and is handled like the delete reply.
            case 2027:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    ShopCartBean cartBean = (ShopCartBean) bean;
                    mBranches.clear();
                    if (cartBean.getData().getBranches() != null) {
                        mBranches.addAll(cartBean.getData().getBranches());
                    }
                    mBranchAdapter.setData(cartBean.getData().getBranches());
                    mFreeShippingTv.setText(getString(R.string.free_shipping, "" + cartBean.getData().getFreeshiplimit()));
                    refreshPrice();
                    if (cartBean.getData().getBranches() == null || cartBean.getData().getBranches().size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                }
                break;

            case 1088:
                dismissProgressDialog();
                // The server accepted the check change, so it is now copied locally and the total
                // and icon are recomputed. On failure the local rows keep their old state.
                if (bean.isStatusSuccess()) {
                    refreshCheck();
                    refreshPrice();
                } else {
                    ToastUtils.showMessage(mContext, bean.getMsg());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(View view) {
        getShopCartList();
    }

    @Override
    public void onLoadMore(View view) {

    }

    @Subscriber
    public void onEventReceive(String message) {
        // Any other message is ignored.
        if ("ACTION_PAY_RESULT_SUCCEED".equals(message)) {// 支付成功
            finish();
        }
    }

    /**
     * description: 获取购物车数据列表
     */
    private void getShopCartList() {
        // Its reply arrives as task 2081.
        showProgressDialog();
        requestAsync(2081,
                "ShoppingCart/Get", ShopCartBean.class);
    }

    private void deleteProduct(String ids) {
        showProgressDialog();
        requestAsync(2082,
                "ShoppingCart/DeleteShoppingCart", ShopCartBean.class,
                "ScIds", ids);
    }


    /**
     * true hides the list, bottom bar and title action and shows the empty layout; false does the
     * reverse.
     */
    private void showEmptyView(boolean isShow) {
        mBranchLv.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mOperateLl.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTitleBar.setOperationTextVisible(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * The reply (2083) carries only the edited product, which is patched in at the saved indices.
     */
    private void changeCount(String scId, String count) {
        showProgressDialog();
        requestAsync(2083,
                "ShoppingCart/EditCount", ShopCartEditBean.class, "ScId",
                scId, "Count", count);
    }

    private void cartCheck(String ids, boolean isCheck) {
        showProgressDialog();
        // IsCheck is sent as the text "true" or "false".
        requestAsync(1088,
                "ShoppingCart/Check", BaseBean.class, "ScIds", ids,
                "IsCheck", "" + isCheck);
    }

    /**
     * 刷新勾选状态
     */
    private void refreshCheck() {
        // Branches with a null product list are skipped; the adapter is redrawn once after all
        // rows are updated.
        for (int i = 0; mBranches != null && i < mBranches.size(); i++) {
            if (mBranches.get(i).getProducts() == null) {
                continue;
            }
            for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                if (mScidArray.contains(mBranches.get(i).getProducts()
                        .get(j).getScid())) {
                    mBranches.get(i).getProducts().get(j)
                            .setIscheck(mCommitCheck);
                }
            }
        }
        mBranchAdapter.notifyDataSetChanged();
    }

    /**
     * 获取所有的可以提交的id列表
     */
    private String getCommitScIds() {
        // Collects checked scids from enabled branches only. For example, checked scids 3 and 7
        // give "3@ITEM@7"; none gives an empty string.
        String scId = "";
        for (int i = 0; mBranches != null && i < mBranches.size(); i++) {
            if (mBranches.get(i).getProducts() == null || !mBranches.get(i).isenabled()) {
                continue;
            }
            for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                if (mBranches.get(i).getProducts().get(j).ischeck()) {
                    scId = StringUtils.isBlank(scId) ? "" + mBranches.get(i).getProducts()
                            .get(j).getScid() : scId + "@ITEM@" + mBranches.get(i).getProducts()
                            .get(j).getScid();
                }
            }
        }
        return scId;
    }

    /**
     * 判断选中的产品数量是否超过库存
     */
    private boolean isOverflow() {
        // Checks every branch, disabled ones included. The break only leaves the inner loop, but
        // once set the result stays true.
        boolean isOverflow = false;
        for (int i = 0; mBranches != null && i < mBranches.size(); i++) {
            if (mBranches.get(i).getProducts() == null) {
                continue;
            }
            for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                if (mBranches.get(i).getProducts().get(j).ischeck()
                        && mBranches.get(i).getProducts().get(j).getCount() > mBranches.get(i)
                        .getProducts().get(j).getStock()) {
                    isOverflow = true;
                    break;
                }
            }
        }
        return isOverflow;
    }


    /**
     * description: 获取总金额
     */
    private String getTotalPrice() {
        // Sums price times count for checked products in enabled branches, using BigDecimal to
        // avoid binary rounding. For example, 12.50 × 2 plus 3.00 × 1 gives 28.00.
        BigDecimal price = new BigDecimal("0.00");
        for (int i = 0; mBranches != null && i < mBranches.size(); i++) {
            if (mBranches.get(i).getProducts() == null || !mBranches.get(i).isenabled()) {
                continue;
            }
            for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                if (mBranches.get(i).getProducts().get(j).ischeck()) {
                    price = price.add(new BigDecimal(mBranches
                            .get(i).getProducts().get(j)
                            .getSellingprice())
                            .multiply(new BigDecimal(mBranches
                                    .get(i).getProducts().get(j).getCount())));
                }
            }
        }
        return price.toString();
    }

    private boolean isAllSelected() {
        // Returns true for an empty cart or one with only disabled branches. Unlike the select-all
        // click, it skips disabled branches.
        boolean isAll = true;
        for (int i = 0; i < mBranches.size(); i++) {
            if (mBranches.get(i).getProducts() == null || !mBranches.get(i).isenabled()) {
                continue;
            }
            for (int j = 0; j < mBranches.get(i).getProducts().size(); j++) {
                if (!mBranches.get(i).getProducts().get(j).ischeck()) {
                    isAll = false;
                    break;
                }
            }
        }
        return isAll;
    }

    private void switchStatus() {
        // Mode 1 to 2 shows the red delete button and "all" label and hides shipping and price;
        // mode 2 to 1 restores the submit button and those rows. Any other value does nothing.
        switch (mStatus) {
            case 1:
                UmengUtils.onEvent("shopCart_002_click");
                mStatus = 2;
                mBranchAdapter.setCartStatus(mStatus);
                mTitleBar.setOperationText(getString(R.string.complete));
                mOperateTv.setText("删除");
                mOperateTv.setBackgroundResource(R.drawable.common_red_bg_selector);
                mAllTv.setVisibility(View.VISIBLE);
                mFreeShippingTv.setVisibility(View.GONE);
                mPriceLl.setVisibility(View.GONE);
                break;
            case 2:
                mStatus = 1;
                mBranchAdapter.setCartStatus(mStatus);
                mTitleBar.setOperationText(getString(R.string.edit));
                mOperateTv.setText("提交订单");
                mOperateTv.setBackgroundResource(R.drawable.common_main_yellow_bg_selector);
                mAllTv.setVisibility(View.GONE);
                mFreeShippingTv.setVisibility(View.VISIBLE);
                mPriceLl.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void refreshPrice() {
        // Both values are read from mBranches, so callers refresh it before calling this.
        mTotalPriceTv.setText(StringUtils.buildDecimalSizeSpan(getTotalPrice(), 14, 12));
        mAllIv.setImageResource(isAllSelected() ? R.drawable.eva_sele_red : R.drawable.eva_not_grey);
    }
}

/*
 * A product card view that inflates its layout, makes its image a square sized from the screen
 * width, and fills image, name and price from a product bean. A click on the card passes the
 * product id to a listener set through setBuyListener. The click handler reads the listener field
 * only when clicked, so setData and setBuyListener can be called in either order.
 */
package com.solverex.activity.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.task.bean.CategoryProductBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;

public class GoodsView extends RelativeLayout {

    /**
     * Receives the id of the product this card was last bound to.
     */
    public interface BuyListener {
        void onBuyClick(int productId);
    }

    private Context mContext;
    private ImageView mGoodsIv;
    // 商品名字
    private TextView mGoodsNameTv;
    private TextView mGoodsPriceTv;
    private LinearLayout mGoodsView;

    private BuyListener mBuyListener;

    public GoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.goods_view_layout, this);
        mGoodsView=(LinearLayout)findViewById(R.id.ll_goodsView);
        mGoodsIv = (ImageView) findViewById(R.id.iv_goods_photo);
        mGoodsNameTv = (TextView) findViewById(R.id.tv_goods_name);
        mGoodsPriceTv = (TextView) findViewById(R.id.tv_goods_price);

        // Integer math, e.g. a 1080px screen where 45dp is 135px gives (1080*3/4 - 135)/2 = (810 -
        // 135)/2 = 337px.
        int width = (AngApplication.screenDisplayMetrics().widthPixels * 3 / 4 -
                DensityUtils.dpToPx(mContext, 45.0F)) / 2;

        // Same value for width and height keeps the image square.
        mGoodsIv.setLayoutParams(new LinearLayout.LayoutParams(width, width));
    }

    public void setData(CategoryProductBean.Product product) {
        // A null product hides the whole card instead of clearing its fields, so the slot shows
        // nothing.
        if (product == null){
            mGoodsView.setVisibility(View.GONE);
        }else{
            mGoodsView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageCacheable(
                    FileNameUtils.appendToFileName(product.getImage(), "_170_170"), mGoodsIv, true);
            mGoodsNameTv.setText(product.getProductname());
            // The "0.00" pattern always shows two decimals, e.g. 12.5 becomes "12.50".
            mGoodsPriceTv.setText(new DecimalFormat("0.00").format(product.getPrice()));
            // Captured in a final local so the handler reports the product bound by this call; a
            // later setData installs a new handler.
            final int productId = product.getProductid();
            mGoodsView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set, clicks do nothing.
                    if (mBuyListener != null){
                        mBuyListener.onBuyClick(productId);
                    }
                }
            });
        }

    }

    public void setBuyListener(BuyListener buyListener){
        mBuyListener = buyListener;
    }

}

/*
 * Loads one product response under task 1126, where each child category becomes a ViewPager page
 * holding a grid of its products plus a matching radio button tab. The intent's "content" string
 * is sent as the "id" request parameter. Each radio button gets an id equal to its index, so the
 * checked id and the page position can be used in place of each other, and the two listeners keep
 * tab and page in step. The activity and its pager adapter share mList, while each page builds its
 * own GridViewAdapter over that child's product list. A failed load hides pager and tabs behind a
 * reload view.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.HighBloodProductBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;

import java.util.ArrayList;

public class HighBloodProductActivity extends BaseTaskActivity implements View.OnClickListener {

    private View mLoadFailedView;
    private RadioGroup mRadioGroup;
    private SmartDevicePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ArrayList<HighBloodProductBean.Child> mList = new ArrayList<>();
    /**
     * Holds the intent's "content" extra, which is sent as the request's "id" value.
     */
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getProductsData();
    }

    private void initView() {
        setContentView(R.layout.highblood);
        String title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        setCommonTitleText(title);
        setBackImageView(this);

        mLoadFailedView = findViewById(R.id.load_failed);
        findViewById(R.id.click_refresh).setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new SmartDevicePagerAdapter(this, mList);
        mViewPager.setAdapter(mPagerAdapter);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the checked button's id directly as the page index, which works only
                // because each button's id is set to its position.
                mViewPager.setCurrentItem(checkedId);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking the already-checked button makes RadioGroup return early, so this
                // listener and the tab listener do not call each other in a loop.
                mRadioGroup.check(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void getProductsData() {
        // Every load, including a reload, shows the blocking dialog until onTaskResult dismisses
        // it.
        showProgressDialog();
        String id=content;
        requestAsync(1126, "ShopV2/HighBloodProduct", "GET", null,
                HighBloodProductBean.class, true,"id",id);
    }

    @Override
    public void onTaskResult(int taskId, Object httpResponse, BaseBean data) {
        super.onTaskResult(taskId, httpResponse, data);
        switch (taskId) {
            case 1126: // 商品列表
                dismissProgressDialog();
                if (data.isStatusSuccess()) {
                    HighBloodProductBean bean = (HighBloodProductBean) data;
                    ArrayList<HighBloodProductBean.Child> list = bean.getData().getChild();
                    // An empty or missing child list leaves the current pages and tabs as they are
                    // and shows no empty view.
                    if (list != null && list.size() > 0) {
                        // The list is replaced, not extended, so a reload after success shows no
                        // duplicate pages.
                        mList.clear();
                        mList.addAll(list);
                        mPagerAdapter.notifyDataSetChanged();
                        // Tabs are rebuilt from scratch. Example: 3 children give buttons with ids
                        // 0, 1 and 2, each labelled with its child category name.
                        mRadioGroup.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            // Inflating with mRadioGroup as root appends the new button to the
                            // group, which is why getChildAt(i) returns it right after.
                            View.inflate(mContext, R.layout.highblood_exchange_tab_btn, mRadioGroup);
                            RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
                            child.setId(i);
                            child.setText(list.get(i).getChildcategory());
                        }
                        // Clearing first makes check(0) a real change, so the tab listener fires
                        // and the pager moves to page 0.
                        mRadioGroup.clearCheck();
                        mRadioGroup.check(0);
                    }
                } else {
                    // On failure both pager and tabs are hidden so only the reload view shows.
                    mLoadFailedView.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                    mRadioGroup.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button: // 返回
                finish();
                break;
            case R.id.click_refresh: // 重新加载
                mLoadFailedView.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                mRadioGroup.setVisibility(View.VISIBLE);
                // Does not clear mList first; a successful answer replaces it anyway.
                getProductsData();
                break;
            default:
                break;
        }
    }

    private class SmartDevicePagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<HighBloodProductBean.Child> mList;

        public SmartDevicePagerAdapter(Context context, ArrayList<HighBloodProductBean.Child> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates a fresh layout and grid; pages are not reused after destroyItem.
            View view = View.inflate(mContext, R.layout.highblood_exchange_page, null);
            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            // Captured as final so the click listener below reads this page's product list, not
            // whatever page is current later.
            final ArrayList<HighBloodProductBean.Products> products = mList.get(position).getProducts();
            gridView.setAdapter(new GridViewAdapter(mContext, products));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the tapped cell within this page's grid, indexing that
                    // child's products.
                    int productid = products.get(position).getProductid();
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", productid);
                    startActivity(intent);

                }
            });
            // The page must be added to the container before it is returned, or the pager has
            // nothing to show.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Fills one page's grid from one child category's product list, held by reference.
     */
    private class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<HighBloodProductBean.Products> mList;

        public GridViewAdapter(Context context, ArrayList<HighBloodProductBean.Products> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HighBloodGridViewHolder holder = null;
            if (convertView != null) {
                holder = (HighBloodGridViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.highblood_adapter_layout, null);
                holder = new HighBloodGridViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_goods_item_name);
                holder.introduce = (TextView) convertView.findViewById(R.id.tv_goods_item_introduce);
                holder.price = (TextView) convertView.findViewById(R.id.tv_goods_item_price);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_goods_item_icon);
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
                holder.saleCount = (TextView) convertView.findViewById(R.id.sale_count);
                convertView.setTag(holder);
            }
            HighBloodProductBean.Products item = mList.get(position);
            holder.name.setText(item.getProducttitle());
            holder.introduce.setText(item.getProductshorttitle());
            // Price and sale count are formatted through string resources with the values filled
            // in by StringUtils.
            holder.price.setText(StringUtils.getFormattedString(R.string.order_price, item.getPrice()));
            holder.saleCount.setText(StringUtils.getFormattedString(R.string.sale_count, item.getSalecount()));
            holder.giftIcon.setVisibility(item.iscontaingift() ? View.VISIBLE : View.GONE);
            // Loads the image name with "_300_300" appended by FileNameUtils.
            ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(item.getImage(), "_300_300"), holder.icon);

            return convertView;
        }

        private class HighBloodGridViewHolder {
            TextView name;
            TextView introduce;
            TextView price;
            TextView saleCount;
            ImageView icon;
            ImageView giftIcon;
        }
    }
}

/*
 * Shows a swipeable set of photos from the PHOTO_URLS extra, opening at PHOTO_INDEX, with a
 * PhotoViewIndicator and an "n/total" title kept in step with the current page. When DELETABLE is
 * set, the title bar gets a delete action that, after confirmation, removes the current photo from
 * the list it shares with PhotoViewAdapter. The back key, the title bar's left button and taps
 * reported by the adapter all go through back(), which in delete mode returns the edited list and
 * ITEM_INDEX with result code 1.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.photoview.PhotoViewPager;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseTaskActivity implements android.view.View.OnClickListener,PhotoViewAdapter.OnSingleClickListener{
    private int mPhotoIndex;
    private PhotoViewAdapter mPhotoAdapter;
    private PhotoViewPager mPhotosVp;
    private ArrayList<String> mPhotoUrls;
    private PhotoViewIndicator mPhotoIndicator;
    public static final String IS_GOODS_PHOTO = "is_goods_photo";
    private CommonTextDialog mDialog;
    private int mItemIndex;//在父列表的第几条
    /**
     * Passed to the adapter to choose how each photo's image address is built.
     */
    private boolean mGoodsPhoto;
    /**
     * Enables both the delete action and the result returned from back(); without it the title bar
     * is hidden.
     */
    private boolean mDeletable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_fragment_layou);
        setBackImageView(this);
        mPhotoUrls = getIntent().getStringArrayListExtra("PHOTO_URLS");
        mPhotoIndex = getIntent().getIntExtra("PHOTO_INDEX", 0);
        mItemIndex = getIntent().getIntExtra("ITEM_INDEX", 0);
        mGoodsPhoto = getIntent().getBooleanExtra(IS_GOODS_PHOTO, false);
        mDeletable = getIntent().getBooleanExtra("DELETABLE", false);
        //可以删除评价图
        if(mDeletable){
            mTitleBar.setVisibility(View.VISIBLE);
            setOperationTextView(getString(R.string.btn_delete), 0, this, 0);
        }else{
            mTitleBar.setVisibility(View.GONE);
        }

        mPhotosVp = (PhotoViewPager) findViewById(R.id.vp_photos);
        mPhotoIndicator = (PhotoViewIndicator) findViewById(R.id.pv_indicator);
        // A null list gives the indicator a count of zero.
        mPhotoIndicator.initView(mPhotoUrls != null ? mPhotoUrls.size() : 0, mPhotoIndex);

        // The adapter keeps this same list object, so photos removed here change its page count.
        mPhotoAdapter = new PhotoViewAdapter(this,mPhotoUrls,mGoodsPhoto);
        mPhotoAdapter.setOnSingleClickListener(this);
        // Keeps up to five pages on each side of the current one alive, so nearby photos are not
        // rebuilt while swiping.
        mPhotosVp.setOffscreenPageLimit(5);
        mPhotosVp.setAdapter(mPhotoAdapter);
        mPhotosVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPhotoIndicator.setCuttentItem(position);
                if(mPhotoUrls != null && mPhotoUrls.size() > 0){
                    // The title is 1-based: position 0 of 3 photos shows "1/3".
                    setCommonTitleText(new StringBuffer().append(position+1).append("/").append(mPhotoUrls.size()).toString());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPhotosVp.setCurrentItem(mPhotoIndex);
        // The title is set here as well as in onPageSelected, so it is correct for the opening
        // page.
        setCommonTitleText(new StringBuffer().append(mPhotoIndex+1).append("/").append(mPhotoUrls.size()).toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image loader's in-memory cache when this screen is destroyed.
        ImageLoaderUtils.imageLoader.clearMemoryCache();
        if(mDialog !=null && mDialog.isShowing()){
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPhotoClick() {
        back();
    }

    @Override
    public void onViewClick() {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code 1 carries the edited list under the key mPhotoUrls and the unchanged ITEM_INDEX,
     * so the caller can match the list to its row. Outside delete mode no result is set.
     */
    private void back() {
        if(mDeletable){
            Intent i = new Intent();
            i.putStringArrayListExtra("mPhotoUrls", mPhotoUrls);
            i.putExtra("ITEM_INDEX", mItemIndex);
            setResult(1, i);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                back();
                break;
            case R.id.common_title_operat_text://删除
                // The confirmation dialog is built on the first delete tap and reused after that.
                if (mDialog == null) {
                    mDialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.confirm_delete2),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(mPhotoUrls != null && mPhotoUrls.size() > 0){//删除图片
                                        // Removes the photo at the pager's current position.
                                        // notifyDataSetChanged rebuilds every page because the
                                        // adapter reports POSITION_NONE, and the indicator is
                                        // rebuilt for the new count.
                                        mPhotoUrls.remove(mPhotosVp.getCurrentItem());
                                        mPhotoAdapter.notifyDataSetChanged();
                                        mPhotoIndicator.removeAllViews();
                                        mPhotoIndicator.initView(mPhotoUrls.size(), mPhotosVp.getCurrentItem());
                                        // Deleting the last photo leaves nothing to show, so the
                                        // screen closes and returns the empty list.
                                        if(mPhotoUrls.size()==0){
                                            back();
                                        }else{
                                            setCommonTitleText(new StringBuffer().append(mPhotosVp.getCurrentItem()+1).append("/").append(mPhotoUrls.size()).toString());
                                        }
                                    }else{
                                        back();
                                    }
                                    mDialog.dismiss();
                                }
                            });
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Supplies one zoomable PhotoView page for each URL in a list it shares with its caller, loading
 * each image through ImageLoaderUtils. Taps are forwarded to an optional OnSingleClickListener.
 * For goods photos the address has "_750_750" appended to its file name through FileNameUtils;
 * other photos use the URL as given.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.widget.photoview.PhotoView;
import com.solverex.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class PhotoViewAdapter extends PagerAdapter {
    private ArrayList<String> mPhotoUrls = new ArrayList<String>();
    private OnSingleClickListener mOnSingleClickListener;
    private boolean mIsGoodsPhoto;//是不是商品图片，如果是的话大图显示
    public PhotoViewAdapter(Context context,ArrayList<String> photoUrls,boolean isGoodsPhoto) {
        super();
        // The caller's list is stored by reference, so removals made by the caller change
        // getCount; the empty list created at the field is replaced here.
        this.mPhotoUrls = photoUrls;
        this.mIsGoodsPhoto = isGoodsPhoto;
    }

    @Override
    public int getCount() {
        return mPhotoUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so a removed URL does not leave its old image showing.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup view, int position) {
        final PhotoView imageView = new PhotoView(view.getContext());
        if(mIsGoodsPhoto){
            ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(mPhotoUrls.get(position), "_750_750"), imageView);
        }else{
            ImageLoaderUtils.displayImage(mPhotoUrls.get(position), imageView);
        }
        view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A tap on the image itself reports onPhotoClick; nothing happens while no listener is
        // set.
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View tappedView, float x, float y) {
                if(mOnSingleClickListener != null){
                    mOnSingleClickListener.onPhotoClick();
                }
            }
            
        });
        
        // A tap on the page outside the image reports onViewClick, again only when a listener is
        // set.
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(mOnSingleClickListener != null){
                    mOnSingleClickListener.onViewClick();
                }
            }
        });
        
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The page object returned by instantiateItem is the PhotoView itself, so it can be
        // removed from the container directly.
        view.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener){
        mOnSingleClickListener = onSingleClickListener;
    }
    
    public interface OnSingleClickListener{
        public void onPhotoClick();
        public void onViewClick();
    }

}

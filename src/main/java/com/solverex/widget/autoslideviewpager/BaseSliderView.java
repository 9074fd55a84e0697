package com.solverex.widget.autoslideviewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.util.ImageLoaderUtils;

/**
 * One slide of InfiniteIndicatorLayout: an image loaded from a url through ImageLoaderUtils, an
 * optional dark fade along its top edge, and a click callback. The bundle carries whatever the
 * click handler needs. The setters return the slide so they can be chained.
 */
public class BaseSliderView {

    /**
     * Placeholder type of setUrl for square product pictures; any other type uses the wide
     * banner placeholder.
     */
    private static final int TYPE_PICTURE = 1;

    private final Context mContext;
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    private int mPlaceholder = R.drawable.banner_picture_loading;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean mShowTopFade = true;
    private OnSliderClickListener mOnSliderClickListener;

    public BaseSliderView(Context context) {
        mContext = context;
    }

    /**
     * @param type 1 shows the picture placeholder while loading, otherwise the banner placeholder
     */
    public BaseSliderView setUrl(String url, int type) {
        mUrl = url;
        mPlaceholder = type == TYPE_PICTURE ? R.drawable.comme_picture_loading : R.drawable.banner_picture_loading;
        return this;
    }

    /**
     * Same as setUrl(url, 0): the banner placeholder shows while loading.
     */
    public BaseSliderView setUrl(String url) {
        return setUrl(url, 0);
    }

    public BaseSliderView setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /**
     * 是否在图片顶部显示渐变阴影（默认显示）
     */
    public BaseSliderView setShowTopFade(boolean showTopFade) {
        mShowTopFade = showTopFade;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * Builds a new view for this slide each time, as the looping pager may show one slide at two
     * positions.
     */
    View getView() {
        FrameLayout layout = new FrameLayout(mContext);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(mScaleType);
        layout.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mShowTopFade) {
            View fade = new View(mContext);
            fade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x66000000, 0x00000000}));
            int fadeHeight = (int) (60 * mContext.getResources().getDisplayMetrics().density);
            layout.addView(fade, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, fadeHeight, Gravity.TOP));
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        ImageLoaderUtils.displayImageCacheableWithPlaceholder(mUrl, imageView, mPlaceholder, true);
        return layout;
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}

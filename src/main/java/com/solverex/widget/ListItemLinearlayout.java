package com.solverex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.util.ImageLoaderUtils;

/**
 * <className>ListItemLinearlayout</className>
 * <p/>
 * <description>
 *     设置、我的页面中的一行：左侧图标和标题（属性 listItemIcon、listItemText），布局中写的子控件
 *     跟在标题后面，最右侧是红点头像（默认隐藏，setRedRightIcon显示）和箭头。
 * </description>
 */
public class ListItemLinearlayout extends LinearLayout {

    private FrameLayout mRedRightIcon;
    private ImageView mRedRightImage;
    private ImageView mRedRightPoint;

    public ListItemLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        // Horizontal padding from the layout wins over the default.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(15), getPaddingTop(), dp(15), getPaddingBottom());
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemLinearlayout);
        Drawable icon = a.getDrawable(R.styleable.ListItemLinearlayout_listItemIcon);
        CharSequence text = a.getText(R.styleable.ListItemLinearlayout_listItemText);
        a.recycle();

        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = dp(10);
            addView(iconView, iconParams);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.text_color));
        textView.setSingleLine(true);
        // The title takes the free width, so children from the layout and the right-hand parts
        // line up at the end of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the layout's own children so they stay at the end of the row.
        Context context = getContext();
        mRedRightIcon = new FrameLayout(context);
        mRedRightIcon.setVisibility(View.GONE);
        mRedRightImage = new ImageView(context);
        mRedRightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRedRightIcon.addView(mRedRightImage, new FrameLayout.LayoutParams(dp(30), dp(30), Gravity.CENTER));
        mRedRightPoint = new ImageView(context);
        mRedRightIcon.addView(mRedRightPoint, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        LayoutParams iconParams = new LayoutParams(dp(36), dp(36));
        iconParams.rightMargin = dp(8);
        addView(mRedRightIcon, iconParams);

        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.list_item_linearlayout_arrow);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 显示右侧的红点头像
     *
     * @param url          头像地址，drawn round
     * @param defaultImage shown while the url is empty or fails to load
     * @param pointImage   the red point drawn on the avatar's top right corner
     */
    public void setRedRightIcon(String url, int defaultImage, int pointImage) {
        mRedRightPoint.setImageResource(pointImage);
        ImageLoaderUtils.displayRoundedImageWithFallback(url, mRedRightImage, defaultImage, 90);
        mRedRightIcon.setVisibility(View.VISIBLE);
    }

    public void setRedRightIconVisible(int visibility) {
        mRedRightIcon.setVisibility(visibility);
    }
}

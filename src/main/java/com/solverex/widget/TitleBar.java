/*
 * Builds a fixed title bar entirely in code. init adds a left group with the back arrow and a
 * hidden text, a centred title, and a right group with three hidden controls. The setters only
 * change text, images, listeners and visibility of these views, so they can be called in any order
 * once the bar is constructed. The right-hand controls stay GONE until a setter shows them, and
 * one shared ColorStateList fades every text whose view is disabled.
 */
package com.solverex.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;

/**
 * 通用标题栏。子控件全部在构造方法中创建，布局里只需
 * &lt;com.solverex.widget.TitleBar android:id="@id/titlebar" .../&gt;。
 * <p/>
 * Left: the back arrow (id titlebar_left_button) and an optional text. Centre: the title text,
 * or a view given through setCenterView. Right, from left to right: the image button (id
 * common_title_operat_imageButton, an image centred in it plus a red new-message point), the
 * operat button, and the operation text (id common_title_operat_text). Screens switch on these
 * ids in their click handlers, and some find them with findViewById.
 */
public class TitleBar extends RelativeLayout {

    /**
     * btnType of setOperationText(String, int) that puts the text on the operat button; any other
     * value puts it on the operation text.
     */
    private static final int BTN_TYPE_OPERAT_BUTTON = 1;

    /**
     * Minimum bar height and the horizontal padding of its buttons, both in dp and turned into
     * pixels by dp().
     */
    private static final int TITLE_BAR_HEIGHT_DP = 48;
    private static final int SIDE_PADDING_DP = 12;

    private ImageView mBackImageView;
    private TextView mLeftTextView;
    private TextView mTitleTextView;
    /**
     * Set and replaced only by setCenterView; null while the plain title is shown.
     */
    private View mCenterView;
    private TextView mOperatButton;
    private TextView mOperationTextView;
    private FrameLayout mOperatImageButton;
    private ImageView mOperatCenterImageView;
    /**
     * Small oval over the image button's top right corner, GONE until showNewRedPoint(true).
     */
    private View mRedPoint;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A background from the layout wins over the default title bar colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.common_title_bar_bg_color));
        }
        // This is only a minimum: a layout that gives the bar more height keeps it, and the
        // MATCH_PARENT groups then stretch to that height.
        setMinimumHeight(dp(TITLE_BAR_HEIGHT_DP));
        int sidePadding = dp(SIDE_PADDING_DP);
        // The alpha byte of white is replaced by 0x80, so 0xFFFFFFFF becomes 0x80FFFFFF, about
        // half opacity. The disabled entry comes first because the first matching state set wins
        // and the empty set matches every state.
        int white = getResources().getColor(R.color.white);
        // Disabled right-hand buttons are drawn half transparent.
        ColorStateList buttonColors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{(white & 0x00FFFFFF) | 0x80000000, white});

        // 左侧
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.HORIZONTAL);
        left.setGravity(Gravity.CENTER_VERTICAL);
        mBackImageView = new ImageView(context);
        mBackImageView.setId(R.id.titlebar_left_button);
        mBackImageView.setImageResource(R.drawable.commom_titlebar_left_arrow_selector);
        mBackImageView.setScaleType(ImageView.ScaleType.CENTER);
        mBackImageView.setPadding(sidePadding, 0, sidePadding, 0);
        // MATCH_PARENT height gives the arrow a touch area as tall as the bar, with sidePadding on
        // both sides.
        left.addView(mBackImageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLeftTextView = newTextView(context, 16, buttonColors);
        mLeftTextView.setPadding(0, 0, sidePadding, 0);
        mLeftTextView.setVisibility(View.GONE);
        left.addView(mLeftTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(left, leftParams);

        // 中间标题
        mTitleTextView = newTextView(context, 18, buttonColors);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres on the whole bar, not on the space between the groups, so the
        // title stays centred whatever the sides show.
        titleParams.addRule(CENTER_IN_PARENT);
        // Keeps a long title clear of the buttons on both sides.
        titleParams.leftMargin = dp(80);
        titleParams.rightMargin = dp(80);
        addView(mTitleTextView, titleParams);

        // 右侧
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);

        mOperatImageButton = new FrameLayout(context);
        mOperatImageButton.setId(R.id.common_title_operat_imageButton);
        mOperatImageButton.setPadding(sidePadding, 0, sidePadding, 0);
        mOperatImageButton.setVisibility(View.GONE);
        mOperatCenterImageView = new ImageView(context);
        mOperatCenterImageView.setScaleType(ImageView.ScaleType.CENTER);
        // The image only shows the button's state; clicks go to the button around it.
        mOperatCenterImageView.setDuplicateParentStateEnabled(true);
        mOperatImageButton.addView(mOperatCenterImageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRedPoint = new View(context);
        GradientDrawable point = new GradientDrawable();
        point.setShape(GradientDrawable.OVAL);
        point.setColor(getResources().getColor(R.color.common_ff2c2c));
        mRedPoint.setBackground(point);
        mRedPoint.setVisibility(View.GONE);
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                Gravity.TOP | Gravity.RIGHT);
        // Gravity in a FrameLayout counts from inside its padding. The point's right edge
        // therefore sits sidePadding in from the frame's edge, 10 dp below the top.
        pointParams.topMargin = dp(10);
        mOperatImageButton.addView(mRedPoint, pointParams);
        right.addView(mOperatImageButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mOperatButton = newTextView(context, 16, buttonColors);
        mOperatButton.setPadding(sidePadding, 0, sidePadding, 0);
        mOperatButton.setVisibility(View.GONE);
        // Unlike its neighbours this button wraps its height. A background set by setOperatButton
        // is therefore only as tall as the text, and a right margin of sidePadding follows it.
        LinearLayout.LayoutParams operatButtonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        operatButtonParams.rightMargin = sidePadding;
        right.addView(mOperatButton, operatButtonParams);

        mOperationTextView = newTextView(context, 16, buttonColors);
        mOperationTextView.setId(R.id.common_title_operat_text);
        mOperationTextView.setPadding(sidePadding, 0, sidePadding, 0);
        mOperationTextView.setVisibility(View.GONE);
        right.addView(mOperationTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(right, rightParams);
    }

    /**
     * Every text built here is centred, sized in sp so it follows the user's font scale, and
     * coloured from the shared state list.
     */
    private TextView newTextView(Context context, int sizeSp, ColorStateList colors) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(colors);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Rounds half up; for example, 48 dp at density 2.75 is 132 px, and 12 dp gives 33 px.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 返回按钮点击事件
     */
    public void setBackImageViewListener(OnClickListener listener) {
        // Only the arrow gets this listener; the left text gets its own through setLeftText.
        mBackImageView.setOnClickListener(listener);
    }

    public void setBackImageViewVisible(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so the left text moves to the bar's left edge.
        mBackImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置返回按钮的图片、可见性和点击事件
     */
    public void setBackImageView(int drawableRID, int visibility, OnClickListener listener) {
        // visibility takes a View constant such as View.VISIBLE or View.GONE and is applied as
        // given.
        mBackImageView.setImageResource(drawableRID);
        mBackImageView.setVisibility(visibility);
        mBackImageView.setOnClickListener(listener);
    }

    /**
     * 设置标题
     */
    public void setCommonTitleText(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * 右侧文字按钮。A non-zero textResId gives the text instead of strOperationTextView.
     */
    public void setOperationTextView(String strOperationTextView, int visibility,
                                     OnClickListener listener, int textResId) {
        // For example, text "Save" with textResId 0 shows "Save". Any non-zero id wins, even over
        // a non-null string.
        if (textResId != 0) {
            mOperationTextView.setText(textResId);
        } else {
            mOperationTextView.setText(strOperationTextView);
        }
        // Unlike setOperatButton, the caller chooses visibility here; the view stays hidden if
        // GONE is passed.
        mOperationTextView.setVisibility(visibility);
        mOperationTextView.setOnClickListener(listener);
    }

    /**
     * 右侧文字按钮，背景按状态取不同图片（正常、按下、不可用、选中）。Null drawables are left out.
     */
    public void setOperationDrawable(String strOperationTextView, OnClickListener listener,
                                     Drawable normalDrawable, Drawable pressDrawable,
                                     Drawable unableDrawable, Drawable selectDrawable) {
        // States are tried in the order added and the first match wins. A disabled view shows the
        // unable drawable even while pressed, and a view both pressed and selected shows the press
        // drawable.
        StateListDrawable background = new StateListDrawable();
        if (unableDrawable != null) {
            background.addState(new int[]{-android.R.attr.state_enabled}, unableDrawable);
        }
        if (pressDrawable != null) {
            background.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        }
        if (selectDrawable != null) {
            background.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
        }
        // Without a normal drawable, no state matches the idle view, so it is drawn with no
        // background. The new list replaces any earlier background.
        if (normalDrawable != null) {
            background.addState(new int[]{}, normalDrawable);
        }
        mOperationTextView.setBackground(background);
        mOperationTextView.setText(strOperationTextView);
        mOperationTextView.setOnClickListener(listener);
        mOperationTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text of the operat button when btnType is BTN_TYPE_OPERAT_BUTTON, otherwise of the
     * operation text.
     */
    public void setOperationText(String title, int btnType) {
        // For example, btnType 1 changes the operat button, while 0 or 2 change the operation
        // text.
        if (btnType == BTN_TYPE_OPERAT_BUTTON) {
            mOperatButton.setText(title);
        } else {
            mOperationTextView.setText(title);
        }
    }

    /**
     * Same as setOperationText(text, 0); visibility and listener stay as they were.
     */
    public void setOperationText(String text) {
        mOperationTextView.setText(text);
    }

    /**
     * @param size 字号，单位sp
     */
    public void setOperationTextSize(int size) {
        // Affects only the operation text; the other texts keep the sizes set in newTextView.
        mOperationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setOperationTextVisible(int visibility) {
        mOperationTextView.setVisibility(visibility);
    }

    public void setOperatButtonVisible(boolean isVisible) {
        mOperatButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右侧带背景的按钮。drawableRID 0 leaves the background as it is.
     */
    public void setOperatButton(String strOpreationText, int drawableRID, OnClickListener listener) {
        // Text and listener replace any earlier ones, and the button is always shown afterwards.
        mOperatButton.setText(strOpreationText);
        if (drawableRID != 0) {
            mOperatButton.setBackgroundResource(drawableRID);
        }
        mOperatButton.setOnClickListener(listener);
        mOperatButton.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧图片按钮
     */
    public void setOperatImageView(int drawableRID, OnClickListener listener) {
        // The listener goes on the frame, not the image, so the whole padded frame is the touch
        // area.
        mOperatCenterImageView.setImageResource(drawableRID);
        mOperatImageButton.setOnClickListener(listener);
        mOperatImageButton.setVisibility(View.VISIBLE);
    }

    public void setOperatImageButtonVisible(boolean isVisible) {
        mOperatImageButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置右侧button是否可点击
     */
    public void enabledRightButton(boolean enable) {
        // Disabling both right text views fades their text through the shared colour list, and a
        // disabled view's click listener is not called.
        mOperationTextView.setEnabled(enable);
        mOperatButton.setEnabled(enable);
    }

    /**
     * 设置图片按钮是否可点击
     */
    public void enabledOperatImageButton(boolean enable) {
        // The frame holds the listener; the image is set too so its own state matches.
        mOperatImageButton.setEnabled(enable);
        mOperatCenterImageView.setEnabled(enable);
    }

    /**
     * 设置中间的View，替换标题文字。A null view brings the title text back.
     */
    public void setCenterView(View view) {
        // The previous centre view is always removed first, so repeated calls do not pile views up
        // in the centre.
        if (mCenterView != null) {
            removeView(mCenterView);
        }
        mCenterView = view;
        if (view == null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            return;
        }
        mTitleTextView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // The centre view gets none of the title's 80 dp side margins, so nothing keeps a wide
        // view clear of the side groups.
        addView(view, params);
    }

    /**
     * 左侧文字，显示在返回按钮右边
     */
    public void setLeftText(String strName, boolean isBold, OnClickListener listener) {
        mLeftTextView.setText(strName);
        // The typeface is set on every call, so passing false undoes an earlier bold.
        mLeftTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mLeftTextView.setOnClickListener(listener);
        mLeftTextView.setVisibility(View.VISIBLE);
    }

    public void setLeftText(int resId, boolean isBold, OnClickListener listener) {
        // Resolves the string resource first, then behaves like the String version.
        setLeftText(getResources().getString(resId), isBold, listener);
    }

    /**
     * 显示or隐藏图片按钮上的新消息红点
     */
    public void showNewRedPoint(boolean isShow) {
        // Only the point changes. If the image button itself is GONE, the point is not seen.
        mRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The image centred in the right image button.
     */
    public ImageView getOperatCenterImageView() {
        // Returns the live view, so changes a caller makes to it show in the bar.
        return mOperatCenterImageView;
    }
}

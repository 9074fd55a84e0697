/*
 * Collects up to six digits and draws them as a bordered row of six cells with one dot for each
 * digit entered. Soft-keyboard text and deletes arrive through the connection made in
 * onCreateInputConnection, and hardware digits and delete arrive through onKeyDown. Both paths
 * feed appendDigit and deleteDigit. Those two methods and clearPassword are the only writers of
 * mPassword. After each change the view invalidates, so onDraw repaints from the buffer, and then
 * the listener is told.
 */
package com.solverex.widget.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.solverex.R;

/**
 * 六位数字密码输入框：六个格子，每输入一位在格子里画一个圆点。A click (performClick too) focuses
 * the view and opens the number keyboard. Every change goes to onTextChanged; the sixth digit
 * also goes to onInputFinish, after which further digits are ignored until a digit is deleted or
 * clearPassword is called.
 */
public class GridPasswordView extends View {

    /**
     * This one constant sets the number of cells drawn, the square-cell height in onMeasure and
     * the cap on input in appendDigit.
     */
    private static final int PASSWORD_LENGTH = 6;

    /**
     * The only record of the entered digits. Its length is the number of dots drawn, and it never
     * exceeds PASSWORD_LENGTH because appendDigit checks the length before appending.
     */
    private final StringBuilder mPassword = new StringBuilder();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnPasswordChangedListener mOnPasswordChangedListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Focusable in touch mode lets requestFocus in performClick succeed after a touch, and
        // clickable makes taps reach performClick.
        setFocusableInTouchMode(true);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The border is one density-independent pixel wide, so at density 3 the stroke is 3 px.
        mBorderPaint.setStrokeWidth(1 * density);
        mBorderPaint.setColor(getResources().getColor(R.color.common_c8c8c8));
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(getResources().getColor(R.color.black));
        // A background set in the layout is kept, and white is only the fallback.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mOnPasswordChangedListener = listener;
    }

    /**
     * 清空已输入的密码
     */
    public void clearPassword() {
        mPassword.setLength(0);
        invalidate();
        // The listener gets onTextChanged with an empty string; onInputFinish is not called.
        notifyTextChanged();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The view takes focus before showSoftInput because the input method serves the focused
        // view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return handled;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true marks this view as a text editor, so the framework lets it drive the
        // input method.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the input method for a numeric, password-style keyboard.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The two overrides send committed text and deletions straight to the digit buffer instead
        // of through the connection's default editing.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each character is filtered by appendDigit. For example, committing "12a34567" to
                // an empty buffer leaves "123456": the 'a' is dropped and the 7 arrives after the
                // cap.
                for (int i = 0; i < text.length(); i++) {
                    appendDigit(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Digits are only ever appended at the end, so afterLength is ignored, and each
                // character before the cursor removes the last digit.
                for (int i = 0; i < beforeLength; i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the offset gives the digit; KEYCODE_7
            // becomes '7'.
            appendDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        // Other keys, such as back or enter, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void appendDigit(char c) {
        // This cap is what makes digits after the sixth do nothing.
        if (c < '0' || c > '9' || mPassword.length() >= PASSWORD_LENGTH) {
            return;
        }
        mPassword.append(c);
        invalidate();
        notifyTextChanged();
        // This fires only when the length reaches six, because a seventh append returns early. It
        // comes after onTextChanged has already reported the same six digits.
        if (mPassword.length() == PASSWORD_LENGTH && mOnPasswordChangedListener != null) {
            mOnPasswordChangedListener.onInputFinish(mPassword.toString());
        }
    }

    private void deleteDigit() {
        // Deleting from an empty buffer neither redraws nor notifies.
        if (mPassword.length() == 0) {
            return;
        }
        mPassword.deleteCharAt(mPassword.length() - 1);
        invalidate();
        notifyTextChanged();
    }

    private void notifyTextChanged() {
        if (mOnPasswordChangedListener != null) {
            mOnPasswordChangedListener.onTextChanged(mPassword.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        // Unless the height is fixed, the height is one cell's width plus the vertical padding,
        // limited by the parent's spec. For example, width 600 with no padding gives 100.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Square cells unless the layout fixes the height.
            height = resolveSize((width - getPaddingLeft() - getPaddingRight()) / PASSWORD_LENGTH
                    + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is inset by half the stroke width so the border is not clipped at the
        // view's edges.
        float half = mBorderPaint.getStrokeWidth() / 2;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawRect(mRect, mBorderPaint);
        float cellWidth = mRect.width() / PASSWORD_LENGTH;
        // Draws the five inner dividers; drawRect already drew the outer edges.
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            float x = mRect.left + cellWidth * i;
            canvas.drawLine(x, mRect.top, x, mRect.bottom, mBorderPaint);
        }
        // The radius is 12% of the smaller cell side, so a 100×100 cell gets a radius of 12.
        float radius = Math.min(cellWidth, mRect.height()) * 0.12f;
        for (int i = 0; i < mPassword.length(); i++) {
            // The dot sits at the centre of cell i. With left 0.5 and cell width 100, digit i=2 is
            // drawn at x=250.5.
            canvas.drawCircle(mRect.left + cellWidth * (i + 0.5f), mRect.centerY(), radius, mDotPaint);
        }
    }

    public interface OnPasswordChangedListener {
        /**
         * @param psw the digits entered so far
         */
        void onTextChanged(String psw);

        /**
         * @param psw all six digits
         */
        void onInputFinish(String psw);
    }
}

/*
 * TextView that applies the application-wide typeface in both constructors. When inflated from
 * XML, it also reads a bold flag from its styleable and, if the flag is set, turns on fake bold on
 * the paint.
 */
package com.solverex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;

public class SimYouTextView extends TextView {

  public SimYouTextView(Context context) {
    super(context);
    init(context);
  }

  public SimYouTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimYouTextView);
    // Index 0 is the styleable's first attribute; it defaults to false when unset, and the array
    // is recycled right after reading.
    boolean textBold = a.getBoolean(0, false);
    a.recycle();
    init(context, textBold);
  }

  private void init(Context context) {
    setTypeface(AngApplication.getTypeface());
  }

  private void init(Context context, boolean textBold) {
    setTypeface(AngApplication.getTypeface());
    if (textBold) {
      getPaint().setFakeBoldText(true);
    }
  }
}

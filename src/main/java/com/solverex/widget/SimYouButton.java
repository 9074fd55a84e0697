/*
 * Button that applies the application-wide typeface in both constructors. When inflated from XML,
 * it also reads a bold flag from its styleable and, if the flag is set, draws fake bold text
 * through the paint.
 */
package com.solverex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.solverex.R;
import com.solverex.app.AngApplication;

public class SimYouButton extends Button {

  public SimYouButton(Context context) {
    super(context);
    init(context);
  }

  public SimYouButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimYouButton);
    // Index 0 is the styleable's first attribute; it defaults to false when unset, and the array
    // is recycled once read.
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

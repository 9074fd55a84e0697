/*
 * Shows a cancelable list of strings anchored to the bottom of the screen. onCreate inflates one
 * row per item into the parent layout and gives each row a click handler. The handler reports the
 * item's position through ListDialogItemClickListener.
 */
package com.solverex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;

public class ListDialog extends Dialog {

    public interface ListDialogItemClickListener {
        void onListDialogItemClick(int which);
    }

    private String[] mListItems;

    private ListDialogItemClickListener mOnItemClick;

    private Context mContext;

    /**
     * listItems must be non-null, because onCreate reads its length.
     */
    public ListDialog(Context context, String[] listItems) {
        super(context, R.style.ListDialog);
        mListItems = listItems;
        mContext = context;
    }

    public void setOnItemClick(ListDialogItemClickListener mOnItemClick) {
        this.mOnItemClick = mOnItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog_layout);
        LinearLayout layout = (LinearLayout) findViewById(R.id.list_dialog_parent);
        int length = mListItems.length;
        for (int i = 0; i < length; i++) {
            // Inflating with a root attaches the row and returns the parent, so findViewById
            // searches every row. Renaming each text view's id to its index on the lines below
            // keeps the next lookup from matching an earlier row.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_dialog_item, layout);
            TextView textView = (TextView) view.findViewById(R.id.list_dialog_item_text);
            textView.setText(mListItems[i]);
            textView.setId(i);
            final int pos = i;
            // The last child is the row just added, so the click listener covers the whole row,
            // not only its text.
            layout.getChildAt(layout.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClick != null) {
                        mOnItemClick.onListDialogItemClick(pos);
                    }
                }
            });
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        // Bottom gravity with a large negative y keeps the window at the bottom edge. The very
        // large minimum width makes the list fill the width it is allowed.
        params.y = -1000;
        params.gravity = Gravity.BOTTOM; // 置底部
        layout.setMinimumWidth(10000); // 设置宽度
        // Applies the changed attributes to the window.
        onWindowAttributesChanged(params);
        setCanceledOnTouchOutside(true); // 设置触摸dialog外部即消失；
        setCancelable(true); // 设置可取消
    }
}

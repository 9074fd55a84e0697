/*
 * Shows the result of a registration: an avatar, a display number and a note, all taken from the
 * launching intent, plus a button to log in. The 'mobile' extra is kept and handed to
 * LoginActivity, which pre-fills its phone field with it.
 */
package com.solverex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

public class RegedActivity extends BaseTaskActivity implements View.OnClickListener {

    private String mStrMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_reged);

        setCommonTitleText(R.string.register);
        setBackImageView(this);

        findViewById(R.id.btn_im_login).setOnClickListener(this);

        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        TextView tvNickname = (TextView) findViewById(R.id.tv_nickname);
        TextView tvNote = (TextView) findViewById(R.id.tv_note);

        mStrMobile = getIntent().getStringExtra("mobile");
        String mobileDisplay = getIntent().getStringExtra("mobiledisplay");
        String headUrl = getIntent().getStringExtra("headurl");
        String noteInfo = getIntent().getStringExtra("noteinfo");

        // '_136_136' is appended to the avatar URL's file name, and R.drawable.my_data_head is the
        // fallback image.
        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(headUrl, "_136_136"), ivAvatar, R.drawable.my_data_head, 90);
        tvNickname.setText(mobileDisplay);
        tvNote.setText(noteInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_im_login:
                // No 'fromlogin' extra is set, so LoginActivity reads its flag as false.
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("mobile", mStrMobile);
                startActivity(loginIntent);
                break;

            case R.id.titlebar_left_button:
                finish();
                break;
        }

    }
}

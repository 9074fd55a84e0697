/*
 * Shares a web page through ShareSDK. share reads the platform list, fills one set of web-page
 * params and shows a dialog of platform names. The chosen platform gets this object as its
 * listener and sends those params. Each of the three callbacks maps its outcome to one toast
 * message, posted through mHandler.
 */
package com.solverex.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.solverex.R;
import com.solverex.util.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a web page (title, text, link, picture) through ShareSDK: the user picks one of the
 * platforms ShareSDK offers, and the outcome is toasted.
 */
public class ShareHelper implements PlatformActionListener {

    /**
     * Used both for the dialog and for the toasts, so it must be a context that can show a dialog,
     * such as an activity.
     */
    protected Context mContext;
    /** ShareSDK reports on its own threads; toasts go through the main thread. */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ShareHelper(Context context) {
        mContext = context;
    }

    public void share(String title, String text, String url, String imageUrl) {
        final Platform[] platforms = ShareSDK.getPlatformList();
        // With a null or empty platform list, a toast says so and no dialog is built.
        if (platforms == null || platforms.length == 0) {
            ToastUtils.showMessage(mContext, R.string.share_no_platform);
            return;
        }
        // One params object is built before the dialog and reused by whichever platform is picked.
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);

        // names[i] is the name of platforms[i], so the dialog's clicked index selects the platform
        // directly.
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.share_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Platform platform = platforms[which];
                        // Set just before sharing, so the outcome of this share comes back to
                        // onComplete, onError or onCancel below.
                        platform.setPlatformActionListener(ShareHelper.this);
                        platform.share(params);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        toast(R.string.share_success);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        toast(R.string.share_failed);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast(R.string.share_cancel);
    }

    /**
     * resId is final so the posted Runnable can read it when it runs later.
     */
    private void toast(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(mContext, resId);
            }
        });
    }
}

package com.solverex.onekeyshare;

import android.content.Context;

/**
 * The topic details' name for the share of ShareHelper.
 */
public class OneKeyShare extends ShareHelper {

    public OneKeyShare(Context context) {
        super(context);
    }

    public void showShare(String title, String text, String url, String imageUrl) {
        share(title, text, url, imageUrl);
    }
}

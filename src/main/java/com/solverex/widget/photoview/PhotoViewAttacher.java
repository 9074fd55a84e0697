package com.solverex.widget.photoview;

import android.view.View;

/**
 * Tap callbacks of PhotoView. The zoom and pan handling itself lives in PhotoView.
 */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /**
     * A tap on the shown image.
     */
    public interface OnPhotoTapListener {
        /**
         * @param view the PhotoView
         * @param x    where the tap fell across the image's width, from 0 to 1
         * @param y    where the tap fell down the image's height, from 0 to 1
         */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * A tap on the view outside the shown image.
     */
    public interface OnViewTapListener {
        /**
         * @param view the PhotoView
         * @param x    the tap's x in the view, in pixels
         * @param y    the tap's y in the view, in pixels
         */
        void onViewTap(View view, float x, float y);
    }
}

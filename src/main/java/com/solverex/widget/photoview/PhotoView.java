/*
 * An ImageView that draws its drawable through mDrawMatrix, composed as mBaseMatrix followed by
 * mSuppMatrix. Touches go to a ScaleGestureDetector for pinches and to a GestureDetector for
 * drags, double taps and single taps. Each zoom or pan changes mSuppMatrix. checkAndApplyMatrix
 * then recomposes the draw matrix, shifts the image so it is centred or fills the view, and sets
 * the result as the image matrix. A new drawable or a size change refits the base matrix and
 * discards the user's zoom.
 */
package com.solverex.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片先按比例居中放入控件，双指缩放（1到3倍），双击在1倍和2倍之间切换，
 * 放大后可拖动。A single tap on the image goes to OnPhotoTapListener, on the area around it to
 * OnViewTapListener. While the image is zoomed the parent (a ViewPager) gets horizontal drags
 * only once the image's edge is reached.
 */
public class PhotoView extends ImageView {

    /**
     * These limits apply to mSuppMatrix's scale, so 1 means the fitted size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Fits the drawable into the view.
     */
    private Matrix mBaseMatrix;
    /**
     * The user's zoom and pan on top of mBaseMatrix.
     */
    private Matrix mSuppMatrix;
    /**
     * The composed matrix passed to setImageMatrix. getDisplayRect maps through it, so it must be
     * recomposed before the display rect is read.
     */
    private Matrix mDrawMatrix;
    /**
     * getDisplayRect returns this same object each time, and the next call overwrites it.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        // Calls the superclass directly because this class's setScaleType override does nothing.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event; zoomBy clamps the
                // total to the range 1 to 3.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is in progress the drag is skipped, so two-finger movement is
                // handled only by the scale path.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distance is previous position minus current position, so negating it moves
                // the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndApplyMatrix();
                // At the image's edge in the drag direction, the parent may take over.
                RectF rect = getDisplayRect();
                int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Releases the parent when the image is no wider than the view, or when the drag
                // heads toward an edge already reached. For example, a finger moving right
                // (distanceX < 0) with the left edge at or past 0 has nothing more to reveal.
                if (rect != null && (rect.width() <= viewWidth
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= viewWidth))) {
                    requestParentDisallowIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2× the image zooms to 2×, and otherwise it returns to 1×. At 2.5 the
                // factor is 1/2.5 = 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Padding is subtracted because the display rect is in content-area coordinates.
                float x = e.getX() - getPaddingLeft();
                float y = e.getY() - getPaddingTop();
                if (rect != null && rect.contains(x, y)) {
                    if (mPhotoTapListener != null) {
                        // Converts the tap to fractions of the image. With the rect's left at 0,
                        // width 400 and x at 100, the tap is at 0.25.
                        mPhotoTapListener.onPhotoTap(PhotoView.this,
                                (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                    }
                } else if (mViewTapListener != null) {
                    // Unlike onPhotoTap, these coordinates are raw and include padding.
                    mViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the zoom is drawn through the image matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The new drawable is refitted, which also resets the user's zoom and pan.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the size is 0, so updateBaseMatrix leaves the base matrix as
        // identity until this runs with a real size.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drawable there is nothing to zoom, so plain ImageView touch handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A zoomed image keeps the drag until its edge is reached.
                requestParentDisallowIntercept(getScale() > MIN_SCALE);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always keeps the parent out, so a pinch is not taken for a page
                // swipe.
                requestParentDisallowIntercept(true);
                break;
            default:
                break;
        }
        // The scale detector runs first, so isInProgress is current when onScroll checks it.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // mSuppMatrix only gets uniform scales and translations, so its x scale equals the zoom.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting zoom, not the factor. At 2.5 with factor 1.5, 3.75 is clamped to 3,
        // so 1.2 is applied.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // Scaling about the focus point keeps the spot under the fingers or the tap fixed.
        mSuppMatrix.postScale(applied, applied, focusX, focusY);
        checkAndApplyMatrix();
    }

    /**
     * Fits the drawable into the view and drops the user's zoom.
     */
    private void updateBaseMatrix() {
        // Runs from ImageView's constructor too, before the matrices exist.
        if (mBaseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        // If there is no drawable, its size is unknown (intrinsic -1) or the view has no content
        // area, the base matrix stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales uniformly so the whole image fits, then centres it. A 1000×500 image
            // in a 500×500 area is scaled by 0.5 and moved down by 125.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the image centred on an axis where it is smaller than the view, and otherwise keeps
     * its edges from coming inside the view.
     */
    private void checkAndApplyMatrix() {
        // The matrix is composed first so getDisplayRect sees the position after the latest zoom
        // or pan.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Example for this centring: view width 500, image width 400, left at -30, so dx = 50
            // + 30 = 80 and the left edge lands at 50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into mSuppMatrix so it persists into later gestures; applyMatrix
            // then recomposes the draw matrix.
            mSuppMatrix.postTranslate(dx, dy);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * The image's bounds as drawn, in the content area's coordinates; null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The intrinsic bounds are mapped through the current draw matrix to get where the image
        // appears on screen.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }
}

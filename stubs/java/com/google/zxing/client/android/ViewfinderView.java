/*
 * Stand-in for the ZXing Android client classes (com.google.zxing.client.android), which can't be
 * had here: no Maven registry serves them (only zxing core, which is used as it is). This is a
 * device without camera frames. Written from the app's callers only.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Drawn over the camera preview: a dimmed surround and a framed square in the middle where the
 * code should be held.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/** Redraws the viewfinder. */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// A centred square of five eighths of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}

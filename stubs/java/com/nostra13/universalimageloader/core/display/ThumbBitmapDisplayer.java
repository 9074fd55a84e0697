/*
 * Stand-in for a ThumbBitmapDisplayer of the Universal Image Loader library, which can't be had
 * here: Universal Image Loader 1.9.5 on the class path has no such displayer. This is a small
 * replacement written from the app's caller (util/ImageLoaderUtils).
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays the loaded bitmap as a thumbnail: scaled down, keeping its proportions, to fit inside
 * the given width and height. A bitmap that already fits is shown as it is.
 */
public class ThumbBitmapDisplayer implements BitmapDisplayer {

	private final int width;
	private final int height;

	public ThumbBitmapDisplayer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		if (bitmapWidth <= width && bitmapHeight <= height) {
			imageAware.setImageBitmap(bitmap);
			return;
		}
		float scale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
		int thumbWidth = Math.max(1, Math.round(bitmapWidth * scale));
		int thumbHeight = Math.max(1, Math.round(bitmapHeight * scale));
		imageAware.setImageBitmap(Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true));
	}
}

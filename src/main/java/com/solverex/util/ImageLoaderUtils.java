/*
 * Sets up the Universal Image Loader once and offers static display helpers with preset options.
 * initImageLoader must run before any display method, because it assigns the static imageLoader
 * that they all call. Each display helper builds fresh DisplayImageOptions into the shared static
 * displayOptions field and hands them to the loader. The helpers differ in placeholder images,
 * memory caching and bitmap displayer, while all of them cache on disc, honor EXIF orientation and
 * decode as RGB_565.
 */
package com.solverex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Process;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.ThumbBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {

	public static ImageLoader imageLoader;
	private static ImageLoaderUtils instance = null;
	/**
	 * Overwritten by every display call, so it holds only the options of the most recent request.
	 */
	private static DisplayImageOptions displayOptions;

	private ImageLoaderUtils() {
	}

	/**
	 * Lazily creates the single instance on first call; it gives access to initImageLoader, the
	 * one instance method.
	 */
	public static ImageLoaderUtils getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}
 		
    /** 
     * 显示图片cacheOnDisk
     * @param url 
     * @param view 
     */  
	public static void displayImage(String url, ImageView view) {
		// Memory caching is off here, so images come from the disc cache or the network, with the
		// shared loading picture used for loading, an empty URI and a failure.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
				
				cacheInMemory(false).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.comme_picture_loading).showImageForEmptyUri(R.drawable.comme_picture_loading)
				.showImageOnFail(R.drawable.comme_picture_loading).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(url, view, displayOptions);
	}

	/**
	 * 只设置默认显示的图片
	 * @param url
	 * @param picView
	 * @param defaultImage
	 */
	public static void displayImageWithPlaceholder(String url, ImageView picView,
			int defaultImage) {
		// Same options as displayImage, except that the caller's resource id replaces all three
		// placeholder images.
		displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
				showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(url, picView, displayOptions);
	}
	
    /** 
     * 加载缩略图
     * @param url 
     * @param view 
     */  
	public static void displayThumbnail(String url, ImageView view, int width, int height, boolean cache) {
		// The cache flag controls memory caching only; width and height are passed to
		// ThumbBitmapDisplayer as this request's displayer.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
				showImageOnLoading(R.drawable.comme_picture_loading)
				.showImageForEmptyUri(R.drawable.comme_picture_loading)
				.showImageOnFail(R.drawable.comme_picture_loading).cacheInMemory(cache)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new ThumbBitmapDisplayer(width, height))
				.build();
		imageLoader.displayImage(url, view, displayOptions);
	}
	
	/**
	 * display image with the default loading picture
	 * @param url
	 * @param picView
	 */
	public static void displayImageCacheable(String url, ImageView picView,
			boolean cacheInMemory) {
		// Like displayImage, but the caller decides whether decoded bitmaps are also kept in the
		// memory cache.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(cacheInMemory)
				.cacheOnDisc(true).showImageOnLoading(R.drawable.comme_picture_loading)
                .showImageForEmptyUri(R.drawable.comme_picture_loading)
                .showImageOnFail(R.drawable.comme_picture_loading).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, picView, displayOptions);

	}
	
	
	/**
	 * display image 
	 * @param url
	 * @param picView
	 */
	public static void displayImageCacheableWithPlaceholder(String url, ImageView picView,
			int defaultImage, boolean cacheInMemory) {
		// Combines a placeholder chosen by the caller with the caller's memory-cache choice.
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(cacheInMemory)
				.cacheOnDisc(true).showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, picView, displayOptions);

	}

    /**
     * 加载有圆角的图片
     * @param url
     * @param view
     */
    public static void displayRoundedImage(String url, ImageView view, int defaultImage, int roundX) {
        // The corner radius is roundX scaled by screen density and cut to an int, so roundX 4
        // gives 8 pixels at density 2.0 and 6 pixels at 1.5.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnLoading(defaultImage).
                        showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer((int) (roundX * AngApplication.screenDensity())))
                .build();
        imageLoader.displayImage(url, view, displayOptions);
    }

    /**
     * 加载有圆角的图片
     * @param url
     * @param view
     * @param defaultImage
     * @param roundX
     */
    public static void displayRoundedImageWithFallback(String url, ImageView view, int defaultImage, int roundX) {
        // Unlike displayRoundedImage, no loading image is set; defaultImage is shown only for an
        // empty URI or a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageForEmptyUri(defaultImage).
                        showImageOnFail(defaultImage)
                .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer((int) (roundX * AngApplication.screenDensity())))
                .build();
        imageLoader.displayImage(url, view, displayOptions);
    }

    /**
     * 加载图片并回调加载监听
     * @param imageUrl
     * @param imageView
     * @param defaultImage
     * @param listener
     */
    public static void displayImageWithListener(String imageUrl, ImageView imageView, int defaultImage, ImageLoadingListener listener) {
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnLoading(defaultImage).
                        showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The listener goes straight to the loader, which calls it back with this request's
        // loading events.
        imageLoader.displayImage(imageUrl, imageView, displayOptions, listener);

    }

    public static void displayImageScaled(String url, ImageView picView,
                                                int defaultImage, boolean cacheInMemory, ImageScaleType scaleType) {
        // The only helper that takes the scale type from the caller; all the others use
        // EXACTLY_STRETCHED.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(scaleType)
                .showImageOnLoading(defaultImage).
                        showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).cacheInMemory(cacheInMemory)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(url, picView, displayOptions);
    }

	/**
	 * 初始化ImageLoader
	 * @param context
	 */
	public void initImageLoader(Context context)
	{
		// The memory cache gets a sixth of the estimate from getAvailableMemoryMb, with 8 MB as
		// the floor: 88 MB gives 14 MB after integer division, while 30 MB gives 5 and is raised
		// to 8.
		int dataMemory = ImageLoaderUtils.getAvailableMemoryMb() / 6;
		if (dataMemory < 8) {
			dataMemory = 8; // MB
		}
		LogUtils.logWarn("initImageLoader", "pixMemory = " + dataMemory);

		// Thread priority is NORM_PRIORITY minus 2, which is 3. The disc cache is capped at 50 MB
		// and 300 files, tasks run first in, first out, and the same megabyte figure sizes both
		// memoryCacheSize and the LruMemoryCache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()) 
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.discCacheFileCount(300)
				.memoryCacheSize(dataMemory * 1024 * 1024)
				.memoryCache(new LruMemoryCache(dataMemory * 1024 * 1024))
				.build();
		// The library's singleton is initialized, and imageLoader keeps that same configured
		// singleton for the static helpers.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 获取可用内存
	 * @return
	 */
	private static int getAvailableMemoryMb() {
		ActivityManager am = (ActivityManager) AngApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo mi = am.getProcessMemoryInfo(new int[]{Process.myPid()})[0];
		// getTotalPrivateDirty reports kilobytes; dividing by 1024 and rounding gives megabytes,
		// so 40960 KB becomes 40.
		int privateDirtyMb = Math.round(mi.getTotalPrivateDirty() / 1024f);
		// The memory class is the app heap limit in MB: 128 minus 40 gives 88. The result can be
		// small or negative; initImageLoader's 8 MB floor covers that.
		return am.getMemoryClass() - privateDirtyMb;
	}
}

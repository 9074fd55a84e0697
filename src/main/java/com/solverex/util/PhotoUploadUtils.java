/*
 * Helpers for choosing a photo to upload: they launch the gallery picker or the camera, resolve
 * the returned Uri to a file path, check the file, and write a downscaled, rotation-corrected JPEG
 * copy into the image folder. getCompressedPhotoPath is the main path. It calls getPathFromUri and
 * rejects missing, unreadable or small files with a toast, then calls compressPhoto and returns
 * the path of the copy. The static bounds mW and mH are shared, and each compressPhoto call
 * narrows them to the screen size.
 */
package com.solverex.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.common.StoragePaths;
import com.solverex.image.SampleSizeCalculator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUploadUtils {

    /**
     * Starts the system image picker with request code 1; if no activity can handle the intent, a
     * toast is shown instead.
     */
    public static void pickFromGallery(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(AngApplication.getContext(), R.string.gallery_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the camera with request code 2 and tells it to write the picture to the file from
     * getPhotoFile(false), so the caller reads the result from that file.
     */
    public static void takePhoto(Activity activity) {
        final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(false)));
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(i, 2);
    }

    /**
     * With isWriteStrategy true, returns null while the photo file does not exist; with false,
     * always returns the File whether or not it exists.
     */
    public static File getPhotoFile(boolean isWriteStrategy) {
        File file = new File(DeviceUtils2.getImageFolder(), "upload_photo.png");
        if (!file.exists() && isWriteStrategy)
            return null;
        else
            return file;
    }

    /**
     * Creates the images directory if needed and returns a fixed path, so every call reuses the
     * same uploadtmp.jpg.
     */
    public static String getUploadTempPath() {
        File dir = new File(StoragePaths.imagesDir);
        if (!dir.exists())
            dir.mkdirs();
        return new StringBuffer(StoragePaths.imagesDir).append(File.separator).append("uploadtmp").append(".jpg")
                .toString();
    }

    public static String newUploadPath(int index) {
        File dir = new File(StoragePaths.imagesDir);
        if (!dir.exists())
            dir.mkdirs();
        // The name is the current milliseconds followed directly by index: for example, 12345 with
        // index 3 gives "123453.jpg".
        return new StringBuffer(StoragePaths.imagesDir).append(File.separator).append(System.currentTimeMillis())
                .append(index).append(".jpg").toString();
    }

    @SuppressWarnings("deprecation")
    public static String getPathFromUri(Activity activity, Uri uri) {
        String path = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            // Content Uris are resolved through the media store's DATA column; any other scheme,
            // such as file, uses the Uri's own path.
            if ("content".equals(scheme)) {
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
                if (null != cursor)
                    cursor.close();
            } else {
                path = uri.getPath();
            }

        }
        return path;
    }
    
    /**
     * Upper bounds in pixels for the decoded image. compressPhoto lowers them to the screen size
     * when that is smaller, and the lowered values stay for later calls.
     */
    static int mW = 720;
    static int mH = 1280;
    public static String getCompressedPhotoPath(Uri originUri, Activity activity) {
        if (null == originUri || null == activity)
            return null;
        // get the real path of the uri
        String selectedPath = getPathFromUri(activity, originUri);
        if (selectedPath == null) {
            ToastUtils.showMessage(AngApplication.getContext(), R.string.upload_photo_not_exist);
            return null;
        }

        File file = new File(selectedPath);
        if (null == file || !file.exists() || !file.canRead()) {
            ToastUtils.showMessage(AngApplication.getContext(), R.string.upload_photo_not_exist);
            return null;
        }
        // Files under 10240 bytes are rejected as too small.
        if (file.length() < 10240) {// 10k
            ToastUtils.showMessage(AngApplication.getContext(), R.string.upload_photo_too_small);
            return null;
        }
        try {
            file = compressPhoto(file, "compress_photo.jpg");
        } catch (OutOfMemoryError e) {
            ToastUtils.showMessage(AngApplication.getContext(), R.string.no_enough_mem_to_upload);
            return null;
        }
        // When the source could not be decoded, compressPhoto returns an empty file, so a zero
        // length is handled like a missing photo.
        if (null != file && file.length() != 0) {
            LogUtils.logVerbose("PhotoUploadUtils", file.length() + "");
            selectedPath = file.getAbsolutePath();
        } else {
            ToastUtils.showMessage(AngApplication.getContext(), R.string.upload_photo_not_exist);
            return null;
        }
        return selectedPath;
    }

    /**
     * 按屏幕尺寸缩小图片，以JPEG保存到图片目录下的fileName文件
     * 
     * @throws OutOfMemoryError
     */
    public static File compressPhoto(File file, String fileName) throws OutOfMemoryError {

        // Caps the bounds at the screen size: a 1080x1920 screen keeps 720x1280, while a 480x800
        // screen gives 480x800.
        if (AngApplication.screenDisplayMetrics() != null) {
            mW = AngApplication.screenDisplayMetrics().widthPixels > 720 ? 720 : AngApplication.screenDisplayMetrics().widthPixels;
            mH = AngApplication.screenDisplayMetrics().heightPixels > 1280 ? 1280 : AngApplication.screenDisplayMetrics().heightPixels;
        }
        String currentFilePath = file.getAbsolutePath();

        int MAX_WIDTH = mW;
        int MAX_HEIGHT = mH;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first decode reads only the image dimensions. calculateInSampleSize uses them to
        // choose the downscale factor for the second, real decode, and RGB_565 stores two bytes
        // per pixel.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(currentFilePath, options);
        options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(currentFilePath, options);

        File currentFile = null;
        BufferedOutputStream bos = null;
        try {
            currentFile = new File(DeviceUtils2.getImageFolder(), fileName);
            // Opening the stream creates or empties the target file before the decode result is
            // checked, so a failed decode returns an empty file.
            bos = new BufferedOutputStream(new FileOutputStream(currentFile));
            if (bitmap == null)
                return currentFile;
            // Rotates by the degree FileUtil reads for the source file, then writes JPEG at
            // quality 80.
            int degree = FileUtil.getRotationDegree(currentFilePath);
            bitmap = FileUtil.rotateBitmap(degree, bitmap);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            return currentFile;
        } catch (FileNotFoundException e) {
            return null;
        } catch (OutOfMemoryError e) {
            throw e;
        } finally {
            // The bitmap is recycled once it has been written, so no bitmap from this method
            // outlives the call.
            if (bitmap != null) {
                bitmap.recycle();// 回收bitmap
            }
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

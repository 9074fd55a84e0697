/*
 * Shrinks a picture file for upload by decoding it twice. The first pass reads only its bounds, so
 * SampleSizeCalculator can choose a sample size for the screen-limited box. The second decodes the
 * pixels at that size, which are then passed through FileUtil's rotation and written out as JPEG.
 */
package com.solverex.widget.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.solverex.app.AngApplication;
import com.solverex.image.SampleSizeCalculator;
import com.solverex.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class ImageUtil {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * 按屏幕尺寸（最大720x1280）缩小图片，按EXIF方向旋转，以JPEG（质量80）写到outPath。
     * An image that cannot be decoded writes nothing; an unwritable outPath is logged.
     */
    public static void compressImage(String srcPath, String outPath) {
        // The limit is the smaller of 720x1280 and the screen size; without metrics the 720x1280
        // box is used.
        int maxWidth = MAX_WIDTH;
        int maxHeight = MAX_HEIGHT;
        DisplayMetrics metrics = AngApplication.screenDisplayMetrics();
        if (metrics != null) {
            maxWidth = Math.min(MAX_WIDTH, metrics.widthPixels);
            maxHeight = Math.min(MAX_HEIGHT, metrics.heightPixels);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes a pixel instead of 4 and has no alpha, which the JPEG output would
        // not keep anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass reads only the size, to choose the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        bitmap = FileUtil.rotateBitmap(FileUtil.getRotationDegree(srcPath), bitmap);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outPath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycled whether or not the writing succeeded; this method does not use the bitmap
            // after this point.
            bitmap.recycle();
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed flush leaves a truncated picture, which is not to be uploaded.
                    new File(outPath).delete();
                }
            }
        }
    }
}

package com.solverex.widget.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solverex.util.PhotoUploadUtils;

import java.io.File;

/**
 * 头像裁剪：系统裁剪界面的Intent
 */
public class TakingUserImageUtil {

    /**
     * Whether the image being cropped came from the camera; set by the screens that start a crop.
     */
    public static boolean isCamera = false;

    /**
     * 系统裁剪（com.android.camera.action.CROP）：按size的宽高比裁剪uri的图片，输出size大小的JPEG到
     * PhotoUploadUtils.getUploadTempPath()，callers read the result from there.
     *
     * @param size {宽, 高}
     */
    public static Intent createCropIntent(Context context, int[] size, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", size[0]);
        intent.putExtra("aspectY", size[1]);
        intent.putExtra("outputX", size[0]);
        intent.putExtra("outputY", size[1]);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotoUploadUtils.getUploadTempPath())));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }
}

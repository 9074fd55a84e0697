/*
 * Fixed storage paths for the app, all inside one hidden directory at the root of external
 * storage. createDirs creates the app directory first, then the image and video directories.
 */
package com.solverex.common;

import android.os.Environment;

import com.solverex.util.FileUtil;

public class StoragePaths {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    // 应用根目录
    public static final String appDir = externalStorageDir + "/.ang";

    public static final String imagesDir = appDir + "/.images";

    public static final String localPicsDir = appDir + "/.localpics";

    // 头像
    public static final String headImagePath = appDir + "/.images/head.png";

    // 欢迎页图片
    public static final String welcomeImagePath = appDir + "/.images/wecome_file.png";

    public static final String videoDir = appDir + "/.video";

    /**
     * 创建目录
     */
    public static void createDirs() {
        // The second argument is passed to FileUtil.createDir as 0 for each directory.
        FileUtil.createDir(appDir, 0);
        FileUtil.createDir(imagesDir, 0);
        FileUtil.createDir(videoDir, 0);
    }

}

/*
 * Application entry point and process-wide store. In the IM library's service process onCreate
 * does nothing more. Elsewhere it starts IM, installs the crash handler, sets channel, version and
 * user-agent values, loads the area tables, creates the HTTP client, and restores a login from the
 * stored token. Push, storage folders, image loading and sharing start only in the main process.
 * Static fields hold the state other classes read directly: the logged-in account, HTTP client,
 * area tables, dictionaries, network flags and open-activity lists.
 */
package com.solverex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;
import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.im.openim.ImInitializer;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.common.StoragePaths;
import com.solverex.account.AreaDataLoader;
import com.solverex.exception.DataDicNotFoundException;
import com.solverex.http.HttpManager;
import com.solverex.http.NetworkDetector;
import com.solverex.http.NetworkUtil;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.Cities;
import com.solverex.task.bean.Provinces;
import com.solverex.task.bean.Regions;
import com.solverex.task.TaskNotifier;
import com.solverex.util.DensityUtils;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.FileUtil;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class AngApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AngApplication";

    public static final String platform = "1";
    public static int versionCode; //app的版本号
    public static String versionName;

    public static String uMChannelId;

    public static boolean IS_DEBUG = true;

    /**
     * Activities added by addToActivityList and taken off the end by removeFromActivityList_Last.
     */
    private static LinkedList<Activity> mActivityList = new LinkedList<Activity>();
    /**
     * Open goods-detail screens, oldest first; addToGoodsDetailActivityList finishes the oldest
     * once there are more than GOODS_DETAIL_ACTIVITY_COUNT.
     */
    private static LinkedList<GoodsDetailActivity> mGoodsDetailActivityList = new LinkedList<GoodsDetailActivity>();
    /**
     * Null until initArea's parse runs; then maps each dictionary key to its id-to-name entries.
     */
    private static HashMap<String, TreeMap<Integer, String>> mCommonDics = null;
    private static Provinces mProvinces = new Provinces();
    private static ArrayList<Cities> mCitiesArray = new ArrayList<Cities>();
    private static ArrayList<Regions> mRegionsArray = new ArrayList<Regions>();
    /**
     * City code to its province code; filled by AreaDataLoader.parseCities.
     */
    private static HashMap<Integer, Integer> mCityRelatedProvince = new HashMap<Integer, Integer>();
    /**
     * Region code to its city code; filled by AreaDataLoader.parseRegions.
     */
    private static HashMap<Integer, Integer> mRegionRelatedCity = new HashMap<Integer, Integer>();
    /**
     * The handler that was installed before this one; uncaughtException passes crashes on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static AngApplication mContext;
    private static final int GOODS_DETAIL_ACTIVITY_COUNT = 2;
    private static TaskNotifier mTaskObserver;
    /**
     * Assigned in onCreate, and a different object from the one getTaskObserver returns.
     */
    public static TaskNotifier taskObserver = null;
    public static boolean isConnect = false;
    public static boolean isNetworkAvaliable = false;
    public static int networkType = 0;

    public static HttpManager httpClient;
    /**
     * Null means logged out. It is set at startup when a token was stored, and by AccountSession
     * on login.
     */
    public static AccountLoginBean.Data loginAccount;

    public static YWIMKit mIMKit;

    public static String resolution;

    public static String ua;
    public static String mChannelId;
    public static String mSubChannelId;

    public static String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getContext, screenDisplayMetrics and AreaDataLoader read it during
        // the steps below.
        mContext = this;

        SysUtil.setApplication(this);

        if (!SysUtil.isTCMSServiceProcess(this)){
            initYW();
            // The previous handler is saved before this one replaces it, so uncaughtException can
            // forward crashes to it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // initConfig must come before anything reads ua, the channel ids or versionName.
            initConfig();
            initArea();

            isNetworkAvaliable = NetworkDetector.isNetworkAvailable();
            networkType = NetworkUtil.getNetworkType(this);
            refreshAvatarDefinition();

            taskObserver = new TaskNotifier();

            // Width x height in pixels, e.g. "1080x1920".
            resolution = getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels;
            httpClient = new HttpManager();

            /* restore login state, 读取本地token */
            String token = AccountSession.getInstance().getToken2();
            String userId = AccountSession.getInstance().getPreviousLoginAccount();
            LogUtils.logVerbose(TAG, "AngApplication onCreate userId = " + userId);
            if (!TextUtils.isEmpty(token)) {
                loginAccount = new AccountLoginBean.Data();
                loginAccount.setToken(token);
                // The user id must be set before restoreAccount, which reads the profile saved
                // under it. restoreAccount always attaches an account, so the log below can read
                // its fields.
                loginAccount.setUserId(userId);
                AccountSession.getInstance().restoreAccount();
                LogUtils.logInfo("restore Account info rank = " + loginAccount.getAccount().getRank()
                                + " score = " + loginAccount.getAccount().getScore() + " mobile = " + loginAccount.getAccount().getMobile()
                                + " nickname = " + loginAccount.getAccount().getNickname()
                                + " head = " + loginAccount.getAccount().getHead()
                );

                // On every start the current care id is reset to the most-care id, when one is
                // stored.
                String careId = AccountSession.getInstance().getMostCareId();
                if (!TextUtils.isEmpty(careId)) { //恢复切换关注id
                    AccountSession.getInstance().saveCareId(careId);
                }
            }

            // Only the process named after the package sets up the screen size, push, storage
            // directories, image loading and sharing. A process whose pid is not found gets "" as
            // its name and skips this.
            if (isMainProcessType()) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics = mContext.getResources().getDisplayMetrics();
                DensityUtils.screenWidth = displayMetrics.widthPixels;
                DensityUtils.screenHeight = displayMetrics.heightPixels;

                initJPush();
                StoragePaths.createDirs();
                ImageLoaderUtils.getInstance().initImageLoader(getApplicationContext());

                ShareSDK.initSDK(this);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * Returns null when no running process has this pid.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * True only when the process name equals the package name.
     */
    private boolean isMainProcessType(){
        return getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName()
    {
        int pid = android.os.Process.myPid();

        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }

        // "" when no process matches or the list is null, which makes isMainProcessType false.
        return "";
    }

    private void initJPush(){
        JPushInterface.setDebugMode(false); 	//关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
    }

    /**
     * Reads the default display through the window service, so mContext must already be set.
     */
    public static DisplayMetrics screenDisplayMetrics(){
        WindowManager wm = (WindowManager)mContext.getSystemService(WINDOW_SERVICE);
        DisplayMetrics didplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(didplayMetrics);
        return didplayMetrics;
    }

    public static Display screenDisplay(){
        WindowManager wm = (WindowManager)mContext.getSystemService(WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static float screenDensity(){
        return screenDisplayMetrics().density;
    }

    /**
     * Face of the SimYou* widgets. No font file ships with the app, so it is the system default.
     */
    public static Typeface getTypeface(){
        return Typeface.DEFAULT;
    }

    public static AngApplication getContext(){
        return mContext;
    }

    /**
     * Created on the first call.
     */
    public static TaskNotifier getTaskObserver() {
        if (mTaskObserver == null) {
            mTaskObserver = new TaskNotifier();
        }
        return mTaskObserver;
    }

    public static void addToActivityList(Activity activity){
        mActivityList.add(activity);
    }

    /**
     * Removes and returns the most recent activity; returns null when the list is empty.
     */
    public static Activity removeFromActivityList_Last(){
        if (getActivityList_size() <= 0) return null;
        return mActivityList.removeLast();
    }

    public static int getActivityList_size(){
        return mActivityList.size();
    }

    public static LinkedList<Activity> getActivityList(){
        return mActivityList;
    }

    public static HashMap<String, TreeMap<Integer, String>> getCommonDics(){
        return mCommonDics;
    }

    public static void setCommonDics(HashMap<String, TreeMap<Integer, String>> commonDics){
        mCommonDics = commonDics;
    }

    public static Provinces getProvinces(){
        return mProvinces;
    }

    public static ArrayList<Cities> getCitiesArray(){
        return mCitiesArray;
    }

    public static ArrayList<Regions> getRegionsArray(){
        return mRegionsArray;
    }

    public static HashMap<Integer, Integer> getCityRelatedProvince(){
        return mCityRelatedProvince;
    }

    public static HashMap<Integer, Integer> getRegionRelatedCity(){
        return mRegionRelatedCity;
    }


    private void initYW() {
        com.alibaba.mobileim.c.a(this, "YOUR_OPENIM_APP_KEY");
        mIMKit = (YWIMKit)com.alibaba.mobileim.c.b();
        ImInitializer.init(this);
    }

    /**
     * Empty channel values fall back to "10000" and "1". If the package lookup fails, versionName
     * stays null and versionCode stays 0. ua is built last because it includes these values.
     */
    private void initConfig() {
        mChannelId = DeviceUtils2.getChannelBase();
        mSubChannelId = DeviceUtils2.getChannelSuffix();
        deviceId = DeviceUtils2.getDeviceId2();
        if(TextUtils.isEmpty(mChannelId)) {
            mChannelId = "10000";
        }
        if(TextUtils.isEmpty(mSubChannelId)){
            mSubChannelId = "1";
        }
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ua = getuainfo();
    }

    private String getuainfo() {
        // Format: ang-versionName-1-Android release-URL-encoded
        // model-MAC-channel-subchannel-device id-package-height*width. Height comes before width
        // here, the reverse of resolution.
        String ret = "ang" + "-" + versionName + "-" + 1 + "-" + Build.VERSION.RELEASE + "-" + StringUtils.encodeUrl(Build.MODEL) + "-"
                + DeviceUtils2.getMacAddress2() + "-" + mChannelId + "-" + mSubChannelId + "-" + DeviceUtils2.getDeviceId2() + "-" + mContext.getPackageName()
                + "-" + screenDisplayMetrics().heightPixels + "*" + screenDisplayMetrics().widthPixels;

        LogUtils.logVerbose("uainfo", ">>>>>>>>" + ret);
        printServiceUrl();
        return ret;
    }

    public static void refreshAvatarDefinition() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash is written to a file first, then passed to the previous handler if there was
        // one.
        FileUtil.logCrash(ex, getApplicationContext());
        if (mDefaultHandler != null && null != ex) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /* parser city area json*/
    private void initArea() {
        // A missing or unreadable area file is only printed, and startup continues with empty or
        // partly filled area tables.
        try {
            AreaDataLoader.parseArea(AreaDataLoader.loadAreaJson());
        } catch (DataDicNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void printServiceUrl(){
        // Logs the server address only for "formal" and "personal"; any other value logs nothing.
        String envir = mContext.getResources().getString(R.string.publish_environment);
        if ("formal".equals(envir)){
            Log.i("Request", mContext.getResources().getString(R.string.server_address_formal));
        } else if ("personal".equals(envir)){
            Log.i("Request", mContext.getResources().getString(R.string.server_address_personal));
        }
    }

    /**
     * Adding a third screen finishes the oldest: [A, B] plus C calls A.finish(). A stays in the
     * list until removeGoodsDetailActivity is called with it.
     */
    public static void addToGoodsDetailActivityList (GoodsDetailActivity activity) {
        mGoodsDetailActivityList.add(activity);
        if(mGoodsDetailActivityList.size() > GOODS_DETAIL_ACTIVITY_COUNT) {
            mGoodsDetailActivityList.get(0).finish();
        }
    }

    public static void removeGoodsDetailActivity(GoodsDetailActivity activity) {
        if (mGoodsDetailActivityList.contains(activity)) {
            mGoodsDetailActivityList.remove(activity);
        }
    }

    /**
     * Checks only the top task. Returns true when its top activity belongs to another package, and
     * false otherwise or when no task is returned.
     */
    public static boolean isApplicationBackground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}

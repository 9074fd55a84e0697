/*
 * Key names for SharedPreferences entries, grouped by feature, plus the name of the common
 * preferences file. Fields in an interface are implicitly public, static and final, so entries
 * written with or without those modifiers are the same kind of constant. The string values are
 * what gets stored, so changing one makes data saved under the old value unreachable.
 */
package com.solverex.util;

/**
 * SharedPreferences键信息
 * 
 */
public interface SPKeys
{
    /**
     * 公共参数文件名
     */
    public static final String PREF_FILE_COMMON = "ang_common";

    public static final String UPLOAD_MOBILE_TIME = "upload_mobile_time";

    /**
     * Unlike the other values, this one ends with an underscore.
     */
    public static final String KEY_CONTACT = "key_contact_";

    public static final String KEY_GOODS_HISTORY_PRODUCT_ID = "KEY_GOODS_HISTORY_PRODUCT_ID";
    /**
     * The value keeps the spelling iamge; it must stay that way for previously saved entries to be
     * found.
     */
    public static final String KEY_GOODS_HISTORY_IAMGE = "key_goods_history_iamge";
    public static final String KEY_GOODS_HISTORY_PRICE = "key_goods_history_price";
    public static final String KEY_GOODS_HISTORY_NAME = "KEY_GOODS_HISTORY_NAME";
    // 追住订单浏览历史
    public static final String KEY_ORDER_HISTORY_TRADE_ID = "KEY_ORDER_HISTORY_TRADE_ID";
    /**
     * Some values are upper case and others lower case; preference keys are case-sensitive, so
     * each must be used exactly as written.
     */
    public static final String KEY_ORDER_HISTORY_TRADE_TIME = "KEY_ORDER_HISTORY_TRADE_TIME";
    public static final String KEY_ORDER_HISTORY_IAMGE = "KEY_ORDER_HISTORY_IAMGE";

    /*
     * 收藏宝贝信息
     */
    String KEY_MOST_CARE_ID = "key_most_care_id";
    String KEY_CARE_ID = "key_care_id";
    // 关注内容
    public static final String KEY_ADD_CARE_PARAM = "key_add_care_param";

    public static final String KEY_UPDATE_SCORE_TIME = "key_update_score_time";

    public static final String KEY_HOME_SORT = "key_home_sort";

    /*
     * 附近发现扫码没有关注 加入购物车提示
     */
    public static final String KEY_SCAN_WITHOUT_LOGIN = "key_scan_without_login";

    /*
     * 登录界面记住用户名密码
     */
    String KEY_PRIVIOUS_LOGIN_ACCOUNT = "key_privious_login_account";
    String KEY_PRIVIOUS_LOGIN_PWD = "key_privious_login_pwd";
    public static final String KEY_USER_HEAD = "key_user_head";
    public final static String KEY_USER_NICKNAME = "key_user_nickname";
    public final static String KEY_USER_MOBILE = "key_user_mobile";
    public final static String KEY_USER_RANK = "key_user_rank";
    public final static String KEY_USER_SCORE = "key_user_score";

    /**
     * DeviceUtils2.getDeviceId2 caches the device id under this key; once it is set, that method
     * returns the stored value instead of looking the id up again.
     */
    String KES_DEVICE_ID = "KES_DEVICE_ID";
    String KEY_INSTALL_DATE = "key_install_date";
    String KEY_TOKEN = "key_token";

    // 首次使用

    String KEY_FIRST_USE = "key_first_use";

    String COOKIE_KEYS = "cookie_keys";

    String KEY_VERSION_CHECK_TIME = "key_version_check_time";

    String KEY_SEARCH_HISTORY = "key_search_history";
    
    public static final String LOCAL_DATA_DICTIONARY_VERSION = "local_data_dictionary_version";
    
    String KEY_TOPIC_SEARCH_HISTORY = "key_topic_search_history";

    String KEY_CARE_COUNT = "key_care_count";
    String KEY_ACCOMPANY_COUNT = "key_accompany_count";
    String KEY_COLLECTION_COUNT = "key_collection_count";
    String KEY_SHOP_CART_COUNT = "key_shop_cart_count";
    // 导购进店显示导购界面,第一次点击后，后面不显示
    String KEY_SHOW_GUIDE = "key_show_guide";
    
    String KEY_OPENIMUSERID = "key_openimuserid";
     
    String KEY_OPENIMPWD = "key_openimpwd";
    
    //个人界面售后--未读数保存
    String KEY_AFTERSALE = "key_aftersale";
    
    //个人界面预售--未读数保存
	 String KEY_PRESALE = "key_presale";
	 
	 String KEY_PRIVIOUS_JPUSH = "KEY_PRIVIOUS_JPUSH";
	 
	 String KEY_IM_CONTENTTYPE = "KEY_IM_CONTENTTYPE";
	 
	 String KEY_IM_GOURPTYPE = "KEY_IM_GOURPTYPE";
}
